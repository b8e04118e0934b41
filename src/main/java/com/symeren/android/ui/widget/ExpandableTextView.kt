/*
 * Shows either the whole text or a shortened copy ending with an ellipsis and a colored text_more
 * string. Every setText stores the full text, builds the shortened copy once, and then displays
 * one of the two according to trim. The ellipsis, the colored string, the line limit and the
 * character limit are all read from resources in the constructors.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.model.PageState
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.findLineBreak

class ExpandableTextView : TypefaceTextView {

    private var trimmedText: CharSequence? = null
    private lateinit var moreText: SpannableString

    private lateinit var ellipsis: String
    private var bufferType: TextView.BufferType? = null

    private var maxCharCount = 0
    private var maxLines = 6

    private var fullText: CharSequence = ""

    /**
     * Changing this does not redraw the view; the choice is applied on the next setText.
     */
    var trim = true

    constructor(context: Context) : super(context) {
        readAttributes(context, null)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context, attrs)
    }

    private fun updateDisplayedText() {
        super.setText(getDisplayableText(), bufferType)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView)
        // Reads the first attribute of the ExpandableTextView styleable; when it is absent, the
        // default of 6 lines stays.
        maxLines = a.getInt(0, maxLines)
        a.recycle()

        ellipsis = context.getString(R.string.text_ellipsis)
        moreText = createHighlightedText(ContextCompat.getColor(context, R.color.color_purple),
                context.getString(R.string.text_more))
        maxCharCount = context.resources.getInteger(R.integer.max_char_count)
    }

    private fun getDisplayableText(): CharSequence? {
        if (trim) {
            return trimmedText
        }
        return fullText
    }

    private fun getTrimmedText(): CharSequence {
        // Trims when the line limit is reached or the text is longer than maxCharCount
        val trimResult: PageState = fullText.findLineBreak(maxLines)
        val trim = trimResult.isLoading || fullText.length > maxCharCount
        // The cut point is findLineBreak's page when its isLoading flag is set, otherwise
        // maxCharCount. Example: with maxCharCount 300 and a result whose isLoading is false, a
        // 500-character text keeps its first 300 characters, while a 200-character text is
        // returned unchanged.
        val endIndex = if (trimResult.isLoading) trimResult.page else maxCharCount

        return if (trim) {
            val trimmedText = SpannableStringBuilder(fullText, 0, endIndex)
                    .append(ellipsis)
                    .append(moreText)
            trimmedText
        } else {
            fullText
        }
    }

    private fun createHighlightedText(color: Int, text: String): SpannableString {
        val highlightedText = SpannableString(text)
        // The span covers the whole string, so the text_more part stays colored after it is
        // appended to the shortened text.
        highlightedText.setSpan(ForegroundColorSpan(color), 0, highlightedText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return highlightedText
    }

    /**
     * Overrides the two-argument setText; the buffer type is stored so the text is shown again
     * with the same type.
     */
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        fullText = text
        trimmedText = getTrimmedText()
        bufferType = type
        updateDisplayedText()
    }
}
