/*
 * Draws five stars whose selected state shows a rating from 0 to 5, and can let the user pick a
 * rating by tapping. The attribute constructors inflate the stars, register them under keys 1 to
 * 5, tag each star with its value and apply the styled starting rating. A tap reads the tag, goes
 * through the rating setter to repaint the stars, then notifies the RatingCallback. The
 * context-only constructor registers no stars, so rating must not be set on such an instance.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.symeren.android.R

class RatingLayout : LinearLayout, View.OnClickListener {

    interface RatingCallback {
        fun onRatingSelected(rating: Int)
    }

    /**
     * Keyed by star value rather than child position, so key i is the i-th star and key 0 is never
     * used.
     */
    private val sparseArray: SparseArray<View> = SparseArray(5)
    private lateinit var view: View

    /**
     * Selects stars 1 to value and clears the rest. For example, 3 lights stars 1 to 3 and clears
     * 4 and 5, and 0 clears all five. The value must stay within 0 to 5, because only those keys
     * hold stars.
     */
    var rating = 0
        set(value) {
            field = value
            if (value == 0) {
                for (i in 1..5) {
                    val star = sparseArray[i]
                    star.isSelected = false
                }
            } else {
                for (i in 1..value) {
                    sparseArray[i].isSelected = true
                }

                // With 5 every star is already selected, so nothing is left to clear.
                if (value == 5) {
                    return
                }
                for (i in value + 1..5) {
                    val star = sparseArray[i]
                    star.isSelected = false
                }
            }
        }
    private var callback: RatingCallback? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RatingLayout)
        // Indices 0 and 1 are positions within R.styleable.RatingLayout and must follow its attribute
        // order.
        val isInteractive = a.getBoolean(0, false)
        val rating = a.getInt(1, 0)
        orientation = HORIZONTAL
        view = View.inflate(context, R.layout.layout_rating, this)
        // Stars only react to taps when the layout is interactive
        view.findViewById<ImageView>(R.id.layout_rating_iv_first).setOnClickListener(if (isInteractive) this else null)
        view.findViewById<ImageView>(R.id.layout_rating_iv_second).setOnClickListener(if (isInteractive) this else null)
        view.findViewById<ImageView>(R.id.layout_rating_iv_third).setOnClickListener(if (isInteractive) this else null)
        view.findViewById<ImageView>(R.id.layout_rating_iv_fourth).setOnClickListener(if (isInteractive) this else null)
        view.findViewById<ImageView>(R.id.layout_rating_iv_fifth).setOnClickListener(if (isInteractive) this else null)
        sparseArray.put(1, view.findViewById(R.id.layout_rating_iv_first))
        sparseArray.put(2, view.findViewById(R.id.layout_rating_iv_second))
        sparseArray.put(3, view.findViewById(R.id.layout_rating_iv_third))
        sparseArray.put(4, view.findViewById(R.id.layout_rating_iv_fourth))
        sparseArray.put(5, view.findViewById(R.id.layout_rating_iv_fifth))
        // onClick reads back the tag stored under R.integer.rating, so each star's number must
        // match its sparseArray key.
        view.findViewById<View>(R.id.layout_rating_iv_first).setTag(R.integer.rating, 1)
        view.findViewById<View>(R.id.layout_rating_iv_second).setTag(R.integer.rating, 2)
        view.findViewById<View>(R.id.layout_rating_iv_third).setTag(R.integer.rating, 3)
        view.findViewById<View>(R.id.layout_rating_iv_fourth).setTag(R.integer.rating, 4)
        view.findViewById<View>(R.id.layout_rating_iv_fifth).setTag(R.integer.rating, 5)
        // Checked before assigning, because the setter looks up stars by value and would otherwise
        // reach a key with no star.
        if (rating > 5 || rating < 0) {
            throw IllegalArgumentException("Rating can't be more then 5 or less then 0")
        }
        this.rating = rating
        a.recycle()
    }

    /**
     * Only stars get this listener, and only when the layout is interactive, so v always carries
     * an Int tag here. The callback fires again even when the same star is tapped twice.
     */
    override fun onClick(v: View) {
        val rating = v.getTag(R.integer.rating) as Int
        this.rating = rating
        callback?.onRatingSelected(rating)
    }

    fun setRatingLayoutCallback(callback: RatingCallback) {
        this.callback = callback
    }

}
