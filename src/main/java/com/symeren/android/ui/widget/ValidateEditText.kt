/*
 * An EditText that checks its trimmed text against rules read from XML attributes: required,
 * minimum and maximum length, and one of five built-in regex patterns. validate() applies the
 * rules in order and stores the first broken rule's message in lastError. lastError lives in the
 * companion object, so every instance shares it. getErrorMessage() and takeLastError() read it and
 * reset it. This class never displays the message itself; clearError() only resets an error
 * already set on the view and its text colour.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceProvider
import org.jetbrains.anko.textColor
import java.util.regex.Pattern

class ValidateEditText : AppCompatEditText, TypefaceProvider {
    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        typeface = createTypeface(ctx, attrs)

        loadAttributes(attrs)
    }

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {
        typeface = createTypeface(ctx, attrs)

        loadAttributes(attrs)
    }

    /**
     * Marks an unset attribute; a length limit equal to it is skipped during validation.
     */
    private val NO_VALUE = -1
    val DEFAULT_MESSAGE = "Field is invalid"
    val EMAIL_ADDRESS = "^[-\\w.]+[+]?\\w*@([A-Za-z0-9][-A-Za-z0-9]*\\.)+[A-Za-z]{2,4}\$"
    val PASSWORD = "^([0-9]*)([a-zA-Z]*).{8,}$"
    val NAME = "^([0-9]*)([a-zA-Z]*).{2,40}$"
    /**
     * This pattern is anchored only at the start. With find(), it accepts any text of at least 11
     * characters that begins with a digit or '+'.
     */
    val PHONE = "^([+0-9]).{10,16}"
    val USER_NAME = "^([a-zA-Z0-9._-]){2,20}$"

    // Preferences
    var mIsRequired = false
    var mIsRequiredMessage: String? = null
    var mMinLength = 0
    var mMinLengthMessage: String? = null
    var mMaxLength = NO_VALUE
    var mMaxLengthMessage: String? = null
    var mDefinedPattern: Pattern? = null
    var mDefinedPatternMessage: String? = null

    var errorTypefaceId = 0

    override fun createTypeface(context: Context, typefaceId: Int): Typeface {
        return TypefaceProvider.TypefaceHelper.createTypeface(this, context, typefaceId)
    }
    
    override fun createTypeface(context: Context, attrs: AttributeSet): Typeface {
        return TypefaceProvider.TypefaceHelper.createTypeface(this, context, attrs)
    }

    private fun loadAttributes(attrs: AttributeSet) {
        // Values are read by position within R.styleable.ValidateEditText, so each index must stay
        // in line with that array's order.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ValidateEditText)
        mIsRequired = a.getBoolean(0, false)
        mIsRequiredMessage = a.getString(1)
        if (mIsRequiredMessage == null) {
            mIsRequiredMessage = DEFAULT_MESSAGE
        }

        // An unset attribute yields NO_VALUE, which replaces the field's initial 0 and turns the
        // minimum check off.
        mMinLength = a.getInt(4, NO_VALUE)
        mMinLengthMessage = a.getString(5)
        if (mMinLengthMessage == null) {
            mMinLengthMessage = DEFAULT_MESSAGE
        }
        mMaxLength = a.getInt(2, NO_VALUE)
        mMaxLengthMessage = a.getString(3)
        if (mMaxLengthMessage == null) {
            mMaxLengthMessage = DEFAULT_MESSAGE
        }

        val patternValue = a.getInt(6, NO_VALUE)
        if (patternValue != NO_VALUE) {
            mDefinedPattern = createPattern(patternValue)
        }
        mDefinedPatternMessage = a.getString(7)
        if (mDefinedPatternMessage == null) {
            mDefinedPatternMessage = DEFAULT_MESSAGE
        }

        errorTypefaceId = a.getInt(10, NO_VALUE)

        a.recycle()
    }

    /**
     * Returns null for values outside 0..4, which leaves the field with no pattern check.
     */
    fun createPattern(patternValue: Int): Pattern? {
        val regexp = when (patternValue) {
            0 -> EMAIL_ADDRESS
            1 -> PASSWORD
            2 -> NAME
            3 -> PHONE
            4 -> USER_NAME
            else -> return null
        }

        return Pattern.compile(regexp)
    }

    fun validate(): Boolean {
        // Get text and length
        val text = text.toString()
        val textTrim = text.trim()
        val textLength = textTrim.length

        //If view is not visible then validation is finished
        if (!isShown)
            // A hidden field passes without touching lastError, so a message stored earlier may
            // remain.
            return true

        // Check the text with rules
        val ruleBroken = when {
            mIsRequired && textTrim.isEmpty() -> {
                lastError = mIsRequiredMessage
                true
            }
            // Length is measured after trimming, and empty text skips this check. With a minimum
            // of 3, "  ab " trims to 2 and fails, while blank text passes unless the field is
            // required.
            mMinLength != NO_VALUE && textTrim.isNotEmpty() && textLength < mMinLength -> {
                lastError = mMinLengthMessage
                true
            }
            mMaxLength != NO_VALUE && textLength > mMaxLength -> {
                lastError = mMaxLengthMessage
                true
            }
            else -> false
        }

        // A broken rule only stores its message; any error already shown on the view is left as it
        // is.
        if (ruleBroken) {
            return false
        }

        // If there is no pattern defined, that's input is fine
        if (mDefinedPattern == null) {
            clearError()
            return true
        }

        // If the text is blank, that's input is fine. (the requiredMessage is already handled)
        if (textTrim.isEmpty()) {
            clearError()
            return true
        }

        // If the matcher is null, the field is valid
        val matcher = mDefinedPattern?.matcher(textTrim)
        if (matcher == null) {
            clearError()
            return true
        }

        // find() is used rather than a full match, so each pattern's own ^ and $ anchors decide
        // how much of the text must fit.
        if (matcher.find()) {
            clearError()
            return true
        }

        lastError = mDefinedPatternMessage
        return false
    }

    fun clearError() {
        if (error == null) {
            return
        }
        super.setError(null)
        // Resets the text to opaque black. This only runs when an error was set.
        textColor = 0xFF000000.toInt()
    }

    fun getErrorMessage(): String? {
        // takeLastError already resets the shared message, so lastError ends up null either way.
        val message = takeLastError()
        lastError = null

        return message
    }

    fun setRequired(required: Boolean) {
        mIsRequired = required
    }

    companion object {
        private var lastError: String? = null

        /**
         * Reads and clears the message in one step. With several instances, it returns whichever
         * validate() call stored a message last.
         */
        fun takeLastError(): String? {
            val msg = lastError
            lastError = null
            return msg
        }

        fun validateAll(vararg editTexts: ValidateEditText): Boolean {
            // filter runs eagerly, so every field is validated before false is returned. Each
            // failing field overwrites the shared lastError, leaving the message of the last
            // failing field.
            editTexts
                    .filter { !it.validate() }
                    .forEach {
                        return false
                    }

            return true
        }
    }
}
