/*
 * Extension helpers for bitmaps, dates, status bars and spans. A bitmap is rotated by reading the
 * file's EXIF orientation in getExifOrientation and passing it to uCrop's BitmapLoadUtils, which
 * gives the angle and builds the rotated bitmap. formatRelativeDate relies on isYesterday and
 * DateUtils.isToday to choose one of three string resources. The span helpers scan a Spannable
 * with a regex and attach spans created fresh for each match.
 */
package com.symeren.android.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.CharacterStyle
import android.util.SparseArray
import com.symeren.android.R
import com.symeren.android.SymerenApplication
import com.symeren.android.model.PageState
import com.yalantis.ucrop.util.BitmapLoadUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * A null path gives ORIENTATION_NORMAL, and so does a file with no orientation tag. The
 * ExifInterface constructor reads the file, and any IOException it throws goes to the caller.
 */
private fun getExifOrientation(path: String?): Int {
    path ?: return ExifInterface.ORIENTATION_NORMAL
    val exif = ExifInterface(path)

    return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
}

/**
 * A null file gives ORIENTATION_NORMAL, which maps to 0 degrees. Any other orientation becomes an
 * angle through exifToDegrees and is applied as a post-rotation to this bitmap.
 */
fun Bitmap.rotateBitmapByExif(file: File?): Bitmap {
    val filePath = file?.absolutePath
    val exifOrientation = getExifOrientation(filePath)

    val matrix = Matrix()
    matrix.postRotate(BitmapLoadUtils.exifToDegrees(exifOrientation).toFloat())
    return BitmapLoadUtils.transformBitmap(this, matrix)
}

/**
 * Throws ClassCastException if the application context is not a SymerenApplication.
 */
val Context.symerenApplication: SymerenApplication
    get() = this.applicationContext as SymerenApplication

// Tells whether the text runs past maxLines lines and where the first extra line begins
fun CharSequence?.findLineBreak(maxLines: Int = 6): PageState {
    // The "\r\n" alternative is tried first, so a CRLF pair counts as one break, not two.
    val pattern = Pattern.compile("(\r\n)|(\n)|(\r)")
    // A null receiver returns PageState(false, 0).
    val matcher = pattern.matcher(this ?: return PageState(false, 0))
    // Starts at 1 because text with no breaks is still one line.
    var count = 1

    // Example with maxLines 6: the sixth break raises count to 7, which is more than 6, so
    // matcher.end() is the index where the seventh line begins.
    while (matcher.find()) {
        count++
        if (count > maxLines) return PageState(true, matcher.end())
    }

    // The text has at most maxLines lines.
    return PageState(false, 0)
}

/**
 * A null date gives an empty string.
 */
fun Date?.formatLongDate(): String {
    val format = "d MMMM yyyy"
    // A new formatter is built on each call, using the default locale, so the month name is
    // localized.
    val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
    return simpleDateFormat.format(this ?: return "")
}

fun Date.formatRelativeDate(
    context: Context,
    dateFormat: SimpleDateFormat,
    timeFormat: SimpleDateFormat
): String {
    // Yesterday is tested before today. Any other date, earlier or later, falls to the future-date
    // format with both the date and the time.
    return when{
        isYesterday() -> context.getString(
            R.string.text_format_yesterday_date,
            timeFormat.format(this)
        )
        DateUtils.isToday(this.time) -> context.getString(
            R.string.text_format_today_date,
            timeFormat.format(this)
        )
        else -> context.getString(
            R.string.text_format_future_date,
            dateFormat.format(this),
            timeFormat.format(this)
        )
    }
}

/**
 * Does nothing for a null or finishing activity, or below API 21, where Window.setStatusBarColor
 * is not available.
 */
fun Activity?.setStatusBarColor(@ColorRes color: Int = R.color.color_pink_80_opacity) {
    val thisActivity = this
    thisActivity ?: return
    if (thisActivity.isFinishing) return

    if (Build.VERSION.SDK_INT >= 21) {
        val window = thisActivity.window
        window.statusBarColor = ContextCompat.getColor(thisActivity, color)
    }
}

/**
 * Does nothing for a null or finishing activity. On API 23 and up it applies lightColor; on API
 * 21–22 it applies color.
 */
fun Activity?.resetStatusBarColor(
    @ColorRes color: Int = R.color.color_status_bar_grey,
    @ColorRes lightColor: Int = R.color.color_light_grey
) {
    val thisActivity = this
    thisActivity ?: return
    if (thisActivity.isFinishing) return

    if (Build.VERSION.SDK_INT >= 21) {
        val window = thisActivity.window

        if (Build.VERSION.SDK_INT >= 23) {
            window.statusBarColor = ContextCompat.getColor(thisActivity, lightColor)
        } else {
            window.statusBarColor = ContextCompat.getColor(thisActivity, color)
        }
    }
}

/**
 * getSpans over 0..length finds every span of the given type, so all of them are removed.
 */
fun <T> Spannable.removeSpans(spanToRemove: Class<T>) {
    getSpans(0, length, spanToRemove).forEach { removeSpan(it) }
}

/**
 * A span is added only where no CharacterStyle overlaps the match, because getSpans returns spans
 * that intersect start..end. The factory runs once per match because setting the same span object
 * again would move it, not copy it.
 */
fun Spannable.setSpanOnMatches(regex: Pattern, span: () -> Any) {
    val matcher = regex.matcher(this)
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        val spans = getSpans(start, end, CharacterStyle::class.java)
        if (spans.isEmpty()) setSpan(span(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Every factory is applied to every match, with no check for existing spans.
 */
fun Spannable.setSpansOnMatches(regex: Pattern, vararg spans: () -> Any) {
    val matcher = regex.matcher(this)
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        spans.forEach { setSpan(it(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}

fun SparseArray<*>.isEmpty() = size() == 0

/**
 * Subtracting a day through Calendar handles month and year rollover; for example, 1 March gives
 * the last day of February. The same calendar then reads this date's fields in the default time
 * zone.
 */
fun Date.isYesterday(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()
    calendar.add(Calendar.DAY_OF_MONTH, -1)

    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    calendar.timeInMillis = this.time
    return year == calendar.get(Calendar.YEAR)
            && month == calendar.get(Calendar.MONTH)
            && day == calendar.get(Calendar.DAY_OF_MONTH)
}
