/*
 * A TextInputLayout that validates its inner EditText using the same rules as ValidateEditText:
 * required, length limits, and one of five patterns read from XML. Unlike ValidateEditText, it
 * keeps lastError per instance and displays it. A failed validate() shows the message on the
 * layout and turns the text red through showStoredError(). A passing validate() calls
 * clearError(), which hides the error and restores black text. The setErrorEnabled override also
 * tries to give the error text a custom typeface whenever errors are turned on.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.support.design.widget.TextInputLayout
import android.util.AttributeSet
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceProvider
import org.jetbrains.anko.textColor
import java.util.regex.Pattern

class ValidateTextInputLayout : TextInputLayout, TypefaceProvider {
    override fun createTypeface(context: Context, typefaceId: Int): Typeface {
        return TypefaceProvider.TypefaceHelper.createTypeface(this, context, typefaceId)
    }

    override fun createTypeface(context: Context, attrs: AttributeSet): Typeface {
        return TypefaceProvider.TypefaceHelper.createTypeface(this, context, attrs)
    }

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        typeface = createTypeface(ctx, attrs)

        loadAttributes(attrs)
    }

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {
        typeface = createTypeface(ctx, attrs)

        loadAttributes(attrs)
    }

    private val NO_VALUE = -1
    private val defaultMessage = "Field is invalid"
    private val emailPattern = "^[-\\w.]+[\\+]?\\w*@([A-Za-z0-9][-A-Za-z0-9]*\\.)+[A-Za-z]{2,4}\$"
    private val passwordPattern = "^([0-9]*)([a-zA-Z]*).{8,}$"
    private val namePattern = "^([0-9]*)([a-zA-Z]*).{2,40}$"
    private val phonePattern = "^([+0-9]).{10,16}"
    private val userNamePattern = "^([a-zA-Z0-9._-]){2,20}$"

    // Variables
    private var lastError: String? = null

    // Preferences
    private var required = false
    private var requiredMessage: String? = null
    private var minLength = 0
    private var minLengthMessage: String? = null
    private var maxLength = NO_VALUE
    private var maxLengthMessage: String? = null
    private var definedPattern: Pattern? = null
    private var definedPatternMessage: String? = null

    private var errorTypefaceId = 0

    private fun loadAttributes(attrs: AttributeSet) {
        // Values are read by index within R.styleable.ValidateTextInputLayout, so the indices must
        // follow that array's order.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ValidateTextInputLayout)
        required = a.getBoolean(0, false)
        requiredMessage = a.getString(1)
        if (requiredMessage == null) {
            requiredMessage = defaultMessage
        }

        minLength = a.getInt(4, NO_VALUE)
        minLengthMessage = a.getString(5)
        if (minLengthMessage == null) {
            minLengthMessage = defaultMessage
        }
        maxLength = a.getInt(2, NO_VALUE)
        maxLengthMessage = a.getString(3)
        if (maxLengthMessage == null) {
            maxLengthMessage = defaultMessage
        }

        val patternValue = a.getInt(6, NO_VALUE)
        if (patternValue != NO_VALUE) {
            // Only one of these separate checks can match. A value outside 0..4 leaves
            // definedPattern null, and the pattern step is then skipped.
            when (patternValue) {
                0 -> definedPattern = Pattern.compile(emailPattern)
            }
            when (patternValue) {
                1 -> definedPattern = Pattern.compile(passwordPattern)
            }
            when (patternValue) {
                2 -> definedPattern = Pattern.compile(namePattern)
            }
            when (patternValue) {
                3 -> definedPattern = Pattern.compile(phonePattern)
            }
            when (patternValue) {
                4 -> definedPattern = Pattern.compile(userNamePattern)
            }
        }
        definedPatternMessage = a.getString(7)
        if (definedPatternMessage == null) {
            definedPatternMessage = defaultMessage
        }

        a.recycle()
    }

    /**
     * Shows a message supplied by the caller without changing lastError, so getErrorMessage() will
     * not return it.
     */
    fun showError(error: String) {
        isErrorEnabled = true
        // Set error at ETF level
        editText?.let { it.textColor = 0xFFFF0000.toInt() }
        setError(error)
    }

    fun validate(): Boolean {
        // Without an inner EditText, the field counts as invalid and no error is shown.
        if (editText == null) {
            return false
        }

        // Get text and length
        val text = editText?.text.toString()
        val textTrim = text.trim()
        val textLength = textTrim.length

        //If view is not visible then validation is finished
        if (!isShown)
            return true

        // Check the text with rules
        val ruleBroken = when {
            required && textTrim.isEmpty() -> {
                lastError = requiredMessage
                true
            }
            // Length is measured after trimming, and empty text skips this check. With minLength
            // 3, " ab " fails, while blank text passes unless the field is required.
            minLength != NO_VALUE && textLength < minLength && textTrim.isNotEmpty() -> {
                lastError = minLengthMessage
                true
            }
            maxLength != NO_VALUE && textLength > maxLength -> {
                lastError = maxLengthMessage
                true
            }
            else -> false
        }

        if (ruleBroken) {
            showStoredError()
            return false
        }

        // If there is no pattern defined, that's input is fine
        if (definedPattern == null) {
            clearError()
            return true
        }

        // If the text is blank, that's input is fine. (the requiredMessage is already handled)
        if (textTrim.isEmpty()) {
            clearError()
            return true
        }

        // If the matcher is null, the field is valid
        val matcher = definedPattern?.matcher(textTrim)
        if (matcher == null) {
            clearError()
            return true
        }

        // find() is used, so each pattern's anchors decide how much must match. The phone pattern
        // is anchored only at the start and accepts any text of at least 11 characters beginning
        // with a digit or '+'.
        if (matcher.find()) {
            clearError()
            return true
        }

        lastError = definedPatternMessage
        showStoredError()
        return false
    }

    fun showStoredError() {
        isErrorEnabled = true
        setError(lastError)
        // Set error at ETF level
        editText?.let { it.textColor = 0xFFFF0000.toInt() }
    }

    fun clearError() {
        // Nothing happens when no error is shown, so the text colour is only reset after an error
        // has been displayed.
        if (error == null) {
            return
        }
        isErrorEnabled = false
        setError(null)
        editText?.let { it.textColor = 0xFF000000.toInt() }
    }

    /**
     * Returns the stored message and clears it, so a second call returns null until validate()
     * fails again.
     */
    fun getErrorMessage(): String? {
        val msg = lastError
        lastError = null

        return msg
    }

    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)

        // The typeface is only applied when errors are turned on, which both showError and
        // showStoredError do.
        if (!enabled) {
            return
        }

        // Try to set the custom typeface to the error TextView
        try {
            // Looks up the declared field named "b" on TextInputLayout by reflection. If it holds
            // a TextView, that view gets the typeface for errorTypefaceId. Any failure, such as a
            // missing field or an unexpected type, is printed and ignored.
            val mTextViewField = TextInputLayout::class.java.getDeclaredField("b")
            mTextViewField.isAccessible = true
            val mErrorView = mTextViewField.get(this) as TextView?
            if (mErrorView != null) {
                mErrorView.typeface = createTypeface(context, errorTypefaceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setRequired(required: Boolean) {
        this.required = required
    }

    companion object {
        fun validateAll(vararg editTexts: ValidateTextInputLayout?): Boolean {
            // Null entries are skipped, because null?.validate() is null rather than false. filter
            // runs eagerly, so every non-null layout validates and shows its own error before
            // false is returned.
            editTexts
                    .filter { it?.validate() == false }
                    .forEach { return false }

            return true
        }
    }
}
