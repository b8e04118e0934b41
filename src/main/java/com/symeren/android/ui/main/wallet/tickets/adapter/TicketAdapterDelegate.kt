/*
 * Renders wallet list rows that hold a TicketSummary as one delegate, which the tickets adapter
 * registers beside the header delegate. The adapter's delegate manager calls isForViewType to pick
 * the rows this delegate owns, creates holders through onCreateViewHolder and passes binding to
 * TicketViewHolder.bind. Bind fills in the place, event, price, ticket count and QR button state
 * from the summary. Taps on the QR button, the place block and the whole row go back through
 * TicketCallback with ids read from the bound item.
 */
package com.symeren.android.ui.main.wallet.tickets.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.ticket.TicketInfo
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.widget.CustomTypefaceSpan
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TicketAdapterDelegate(val context: Context,
                            val callback: TicketCallback,
                            val boldFont: Typeface) :
        AdapterDelegate<java.util.ArrayList<TicketInfo>> {

    /**
     * One instance is shared by every bind for schedule formatting, and the two formatters below
     * are shared the same way; SimpleDateFormat and Calendar are not thread-safe, so binding must
     * stay on the main thread.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Day without padding, short month name in the device locale, then the four-digit year.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TicketViewHolder(parent.inflate(R.layout.list_item_ticket))
    }

    /**
     * Payloads are ignored, so even a partial change such as notifyItemChanged rebinds the whole
     * row.
     */
    override fun onBindViewHolder(items: java.util.ArrayList<TicketInfo>, position: Int,
                   holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as TicketViewHolder).bind(items, position)
    }

    override fun isForViewType(items: java.util.ArrayList<TicketInfo>, position: Int): Boolean {
        // Only TicketSummary rows are claimed, and bind casts to that type on the strength of this
        // check; TicketTitle rows go to WalletHeaderDelegate instead.
        return items[position] is TicketSummary
    }

    /**
     * Implemented by the screen that owns the adapter; each method gets a plain id, never the
     * summary itself.
     */
    interface TicketCallback {
        fun onShowQrClicked(ticketId: Int)
        fun onPlaceClicked(placeId: Int)
        fun onItemClicked(itemId: Int)
    }

    /**
     * An inner class, so bind can reach the delegate's context, formatters, calendar, font and
     * callback.
     */
    inner class TicketViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvPlaceName = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_event_tv_place_name)

        private val tvEventName = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_event_tv_event_name)

        private val tvCreatedAt = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_event_tv_created_time)

        private val tvSchedule = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_event_tv_event_schedule)

        private val ivLogo = itemView.findViewById<SimpleDraweeView>(R.id.item_ticket_event_iv_logo)

        private val ivCover = itemView.findViewById<SimpleDraweeView>(R.id.item_ticket_event_iv_cover)

        private val tvType = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_event_tv_type)

        private val tvNumberOfTickets = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_tv_number_of_tickets)

        private val tvPrice = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_tv_price)

        private val btnShowQr = itemView.findViewById<TypefaceButton>(R.id.item_ticket_btn_show_qr)

        private val rlPlace = itemView.findViewById<RelativeLayout>(R.id.item_ticket_event_rl_place)

        private val ivMore = itemView.findViewById<ImageView>(R.id.item_ticket_event_iv_more)

        private val tvCategory = itemView.findViewById<TypefaceTextView>(R.id.item_ticket_tv_category)

        fun bind(items: java.util.ArrayList<TicketInfo>, position: Int) {
            val item = items[position] as TicketSummary

            tvPlaceName.text = item.place.name
            tvEventName.text = item.event.name
            tvCreatedAt.text = item.formatDate(context, dateFormat, timeFormat)
            tvSchedule.text = item.event.formatScheduleTime(context, timeFormat, calendar)
            ivLogo.setImageURI("https://media.example/" + item.place.logoUrl)
            ivCover.loadImage("https://media.example/" + item.event.imageUrl)
            tvType.text = item.event.eventType

            // A price of exactly zero shows the free label; any other value goes into the
            // admission price format string.
            val priceInDollars = item.shortTicketInfo.price
            tvPrice.text = if (priceInDollars == 0)
                context.getString(R.string.text_free)
            else context.getString(R.string.text_format_admission_price,
                    item.shortTicketInfo.price)

            val number = item.shortTicketInfo.quantity
            // The quantity is passed twice: once to choose the plural form and once as the format
            // argument.
            val numberOfTickets = context.resources.getQuantityString(R.plurals.tickets_plurals, number, number)
            tvNumberOfTickets.text = createTitle(numberOfTickets, boldFont)

            // Both the enabled state and the label come from the event, so a closed event shows
            // its closed text on a disabled button.
            btnShowQr.isEnabled = item.event.isStillValid()
            btnShowQr.text = item.event.getShowQrOrClosedText(context)

            tvCategory.text = item.shortTicketInfo.expiryTime

            // Listeners are set again on every bind because holders are recycled; each lambda
            // captures the current item, so a tap reports that item's ids, not those of an earlier
            // row.
            btnShowQr.onClick { callback.onShowQrClicked(item.shortTicketInfo.code) }
            rlPlace.onClick { callback.onPlaceClicked(item.place.businessId) }
            itemView.onClick { callback.onItemClicked(item.event.id) }
        }
    }

    // Highlights the text up to the first line break: larger, bold and black.
    private fun createTitle(title: String, robotoBoldFont: Typeface): SpannableString {
        val coloredSpan = SpannableString(title)
        // For a title such as "2\nTickets" the index is 1, so the three spans style only the "2";
        // all three spans share this end index, so they cover the same range.
        val firstLineEndIndex = title.indexOf("\n")
        coloredSpan.setSpan(RelativeSizeSpan(1.7f), 0, firstLineEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        coloredSpan.setSpan(CustomTypefaceSpan(robotoBoldFont),
                0, firstLineEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        coloredSpan.setSpan(ForegroundColorSpan(Color.BLACK), 0, firstLineEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return coloredSpan
    }
}
