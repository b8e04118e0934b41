/*
 * Wraps a ValidateEditText with a coloured hint on its right that fades in while the field holds
 * text and fades out when it is emptied. When built with attributes, it reads the styled values,
 * inflates the layout, and copies the font, hint, input type and validation rules onto the inner
 * field. Callers then reach the field through editText. The context-only constructor inflates
 * nothing, so editText is usable only on instances built with attributes.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceProvider
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textChangedListener

class RightHintEditTextLayout : RelativeLayout, TypefaceProvider {

    private lateinit var view: View
    /**
     * Default for the length and validation-type attributes when they are absent, passed on to
     * ValidateEditText unchanged.
     */
    private val emptyValue = -1
    private lateinit var hintEditText: ValidateEditText

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(context, attrs)
    }

    /**
     * Fades the hint's alpha linearly over 300 ms, and withLayer draws it on a hardware layer only
     * while the animation runs.
     */
    private fun animateHint(isHintVisible: Boolean) {
        val alpha = if (isHintVisible) 1f else 0f
        view.findViewById<TypefaceTextView>(R.id.right_hint_tv_hint)
                .animate()
                .setDuration(300)
                .alpha(alpha)
                .setInterpolator(LinearInterpolator())
                .withLayer()
                .start()
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        // The numeric indices are positions within R.styleable.RightHintEditTextLayout. Every value
        // is read before recycle, since a recycled TypedArray must not be used.
        val a = context.obtainStyledAttributes(attrs, R.styleable.RightHintEditTextLayout)
        val hintColor = a.getColor(14, Color.GRAY)
        val hintText = a.getString(13) ?: ""
        val hint = a.getString(2) ?: ""
        val inputType = a.getInt(1, EditorInfo.TYPE_CLASS_TEXT)
        val minLength = a.getInt(7, emptyValue)
        val minMessage = a.getString(8)
        val isRequired = a.getBoolean(3, false)
        val requiredMessage = a.getString(4)
        val maxLength = a.getInt(5, emptyValue)
        val maxMessage = a.getString(6)
        val validationType = a.getInt(9, emptyValue)
        val validationMessage = a.getString(10)
        a.recycle()
        view = context.layoutInflater.inflate(R.layout.layout_right_hint_edit_text, this, true)
        view.findViewById<TypefaceTextView>(R.id.right_hint_tv_hint).text = hintText
        view.findViewById<TypefaceTextView>(R.id.right_hint_tv_hint).textColor = hintColor
        hintEditText = view.findViewById(R.id.right_hint_edt)
        // createTypeface receives the same attrs, so the font comes from this layout's XML
        // attributes.
        hintEditText.typeface = createTypeface(context, attrs)
        hintEditText.hint = hint
        hintEditText.hintTextColor = ContextCompat.getColor(context, R.color.color_grey)
        hintEditText.inputType = inputType
        hintEditText.mMinLength = minLength
        // Each message keeps the field's current message when its attribute is missing, while a
        // missing pattern message uses DEFAULT_MESSAGE instead.
        hintEditText.mMinLengthMessage = minMessage ?: hintEditText.mMinLengthMessage
        hintEditText.mIsRequired = isRequired
        hintEditText.mIsRequiredMessage = requiredMessage ?: hintEditText.mIsRequiredMessage
        hintEditText.mMaxLength = maxLength
        hintEditText.mMaxLengthMessage = maxMessage ?: hintEditText.mMaxLengthMessage
        // validationType is -1 when the attribute is unset, and createPattern turns the number
        // into the field's pattern.
        hintEditText.mDefinedPattern = hintEditText.createPattern(validationType)
        hintEditText.mDefinedPatternMessage = validationMessage ?: hintEditText.DEFAULT_MESSAGE
        // The right-hand hint is shown only while the field holds text
        hintEditText.textChangedListener {
            onTextChanged { _, _, _, _ ->
                animateHint(!hintEditText.text.isNullOrEmpty())
            }
        }
    }

    /**
     * Exposes the inner field to callers; it is assigned only in applyAttributes.
     */
    val editText: ValidateEditText get() = hintEditText

}
