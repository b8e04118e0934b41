/*
 * Builds and binds the QR card row for each ticket. The delegate claims every position and
 * inflates list_item_ticket_qr_code. Its holder fills in the title, the category and a QR image
 * chosen by ticket status. A close tap on any card goes to the QrDetailsCallback passed in.
 */
package com.symeren.android.ui.main.wallet.qr_details.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.ticket.Ticket
import com.symeren.android.model.wallet.ticket.TicketStatus
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class TicketQrDelegate(val callback: QrDetailsCallback) : AdapterDelegate<List<Ticket>> {

    /**
     * Returns true for every position, so this delegate handles all rows of the list.
     */
    override fun isForViewType(list: List<Ticket>, position: Int) = true

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = QrViewHolder(parent.inflate(R.layout.list_item_ticket_qr_code))

    /**
     * Payloads are ignored, so every bind redraws the whole card from the ticket.
     */
    override fun onBindViewHolder(list: List<Ticket>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as QrViewHolder).bind(list[position])
    }

    private inner class QrViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TypefaceTextView>(R.id.item_qr_tv_title)
        private val tvCategoryName = itemView.findViewById<TypefaceTextView>(R.id.item_qr_category_name)
        private val ivQr = itemView.findViewById<SimpleDraweeView>(R.id.item_qr_iv_qr)
        private val ivClose = itemView.findViewById<ImageView>(R.id.item_qr_iv_close)
        private val ivPlaceholder = itemView.findViewById<ImageView>(R.id.item_qr_iv_placeholder)

        fun bind(ticket: Ticket) {

            tvTitle.text = ticket.eventName
            tvCategoryName.text = ticket.categoryName

            // Both branches set the image and the overlay visibility because holders are reused.
            // Without this, a card last bound as USED would keep its placeholder when it is bound
            // again to a VALID ticket.
            when (ticket.status) {
                TicketStatus.VALID -> {
                    ivQr.setImageBitmap(ticket.bitmap)
                    ivPlaceholder.visibility = View.GONE
                }

                TicketStatus.USED -> {
                    ivQr.setImageResource(R.drawable.ic_qr_placeholder_qr)
                    ivPlaceholder.visibility = View.VISIBLE
                }

            }

            // The listener is replaced on each bind, and the callback is not told which ticket's
            // card was closed.
            ivClose.onClick {
                callback.onCloseClicked()
            }
        }
    }

    interface QrDetailsCallback {
        fun onCloseClicked()
    }
}
