/*
 * Wraps a ticket category, a business and a feed event to serve as a TicketInfo, and builds styled
 * text for showing the ticket. Time values are stored in seconds and multiplied by 1000 to get
 * milliseconds. Both span builders use the private inSpans helper for the same layout: a grey
 * medium-font label, a line break, then the value at double size in the regular font.
 */
package com.symeren.android.model.wallet.ticket

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.symeren.android.R
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.place.Business
import com.symeren.android.ui.widget.CustomTypefaceSpan
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

class TicketSummary(
  val shortTicketInfo: TicketCategory = TicketCategory(),
  var place: Business = Business(),
  var event: FeedEvent = FeedEvent()
) : TicketInfo {
  override fun getCode(): String {
    return place.name
  }

  /**
   * Converts the event's validUntil from seconds to milliseconds, so 1500 becomes 1500000;
   * endMillis returns the same value.
   */
  override fun getExpiryTime(): Long {
    return event.validUntil * 1000
  }

  /**
   * The bought category, as the tickets screen names it.
   */
  val category: TicketCategory get() = shortTicketInfo

  val endMillis: Long get() {
    return event.validUntil * 1000
  }

  /**
   * Returns the localized free text when capacity is 0; otherwise it returns the capacity as plain
   * digits.
   */
  private fun formatPriceText(context: Context): String {
    with(shortTicketInfo) {
      return if (capacity == 0) {
        context.getString(R.string.text_free)
      } else {
        "$capacity"
      }
    }
  }

  /**
   * The line break is appended outside both spans, so it carries no styling.
   */
  fun buildPriceSpan(context: Context, regularFont: Typeface, mediumFont: Typeface): SpannableStringBuilder {
    with(SpannableStringBuilder()) {
      inSpans(CustomTypefaceSpan(mediumFont), ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_grey))) {
        append(context.getString(R.string.text_price).toUpperCase())
      }.append("\n")
        .inSpans(RelativeSizeSpan(2.0F), CustomTypefaceSpan(regularFont)) {
          append(formatPriceText(context).toUpperCase())
        }

      return this
    }
  }

  fun buildTicketsSpan(context: Context, regularFont: Typeface, mediumFont: Typeface): SpannableStringBuilder {
    with(SpannableStringBuilder()) {
      inSpans(CustomTypefaceSpan(mediumFont), ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_grey))) {
        append(context.getString(R.string.text_tickets).toUpperCase())
      }.append("\n")
        .inSpans(RelativeSizeSpan(2.0F), CustomTypefaceSpan(regularFont)) {
          append("${shortTicketInfo.sold}".toUpperCase())
        }

      return this
    }
  }

  /**
   * Unlike the expiry getters, this reads the category's expiresAt, also in seconds, rather than
   * the event's validUntil.
   */
  fun formatDate(context: Context, dateFormat: SimpleDateFormat, timeFormat: SimpleDateFormat): String =
    Date(shortTicketInfo.expiresAt * 1000).formatRelativeDate(context, dateFormat, timeFormat)
}

// Applies every span to the text appended by [action].
private inline fun SpannableStringBuilder.inSpans(
  vararg spans: Any,
  action: SpannableStringBuilder.() -> Unit
): SpannableStringBuilder {
  // Length is recorded before the action runs, so the spans cover only the newly appended text.
  // The exclusive flags keep text inserted later at either edge unstyled. Each action must append
  // at least one character, because SpannableStringBuilder rejects zero-length exclusive spans.
  val start = length
  action()
  for (span in spans) {
    setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
  return this
}
