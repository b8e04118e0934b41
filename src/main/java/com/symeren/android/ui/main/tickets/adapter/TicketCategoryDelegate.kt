/*
 * Creates and binds one ticket category row: event name, schedule, category, an optional
 * description, price, and an animated ticket count with minus and plus controls. Count changes are
 * written straight into the bound item's multiplier, and the price label is recomputed after each
 * one. Minus stops at 1 and plus stops at remaining. The apply button hands the item's id and
 * current multiplier to CountChangeCallback. One Calendar and one pair of animations are passed in
 * once and shared by every row.
 */
package com.symeren.android.ui.main.tickets.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.ticket.EventDetails
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefacePath
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.Calendar
import org.jetbrains.anko.dimen
import org.jetbrains.anko.textColor
import org.jetbrains.anko.onClick

/**
 * The constructor values are read by every holder through the inner holder class.
 */
class TicketCategoryDelegate(val context: Context,
                             val boldFont: Typeface,
                             val inAnim: Animation,
                             val outAnim: Animation,
                             val timeFormat: SimpleDateFormat,
                             val callback: CountChangeCallback) : AdapterDelegate<List<EventDetails>> {

    /**
     * A single instance is reused across all binds and passed to formatScheduleTime, so it is not
     * created per row.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Always true, so this delegate claims every position in the list.
     */
    override fun isForViewType(items: List<EventDetails>, position: Int): Boolean {
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.list_item_ticket_category)
        return TicketCategoryViewHolder(view)
    }

    /**
     * Payloads are ignored. The cast relies on the holder having come from this delegate's
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(items: List<EventDetails>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (holder as TicketCategoryViewHolder).bind(items[position])
    }

    /**
     * Declared inner so bind and the click handlers can reach context, boldFont, the animations,
     * timeFormat, calendar and callback.
     */
    private inner class TicketCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val eventNameView: TypefaceTextView = itemView.findViewById(R.id.ticket_category_tv_event_name)
        private val scheduleView: TypefaceTextView = itemView.findViewById(R.id.ticket_category_tv_event_schedule)
        private val categoryNameView: TypefaceTextView = itemView.findViewById(R.id.ticket_category_tv_category_name)

        private val commentView: TypefaceTextView = itemView.findViewById(R.id.ticket_category_comment)
        private val countDividerView: View = itemView.findViewById(R.id.ticket_category_count_divider)

        private val minusView: TypefaceTextView = itemView.findViewById(R.id.ticket_category_tv_minus)
        private val plusView: TypefaceTextView = itemView.findViewById(R.id.ticket_category_tv_plus)
        private val countSwitcher: TextSwitcher = itemView.findViewById(R.id.ticket_category_text_switcher_count)

        private val applyButton: TypefaceButton = itemView.findViewById(R.id.ticket_category_btn_apply)
        private val priceView: TypefaceTextView = itemView.findViewById(R.id.ticket_category_tv_price_value)

        fun bind(ticketCategory: EventDetails) {
            eventNameView.text = ticketCategory.eventName

            scheduleView.text = ticketCategory.formatScheduleTime(context, timeFormat, calendar)

            categoryNameView.text = ticketCategory.categoryName

            // The comment and its divider are hidden or shown together. An empty description hides
            // both, so no stray divider remains.
            val commentEmpty = ticketCategory.description.isEmpty()
            commentView.visibility = if (commentEmpty) View.GONE else View.VISIBLE
            countDividerView.visibility = if (commentEmpty) View.GONE else View.VISIBLE
            commentView.text = ticketCategory.description

            // With remaining at 0 the button is disabled, but it still shows the availability
            // label.
            applyButton.isEnabled = ticketCategory.remaining != 0
            applyButton.text = ticketCategory.getAvailabilityLabel(context)
            priceView.text = ticketCategory.getPriceLabel(context)

            // ViewSwitcher.setFactory adds the factory's views as children. A nonzero child count
            // therefore means a recycled holder already has them, and calling setFactory again
            // would add more.
            if (countSwitcher.childCount == 0) {
                countSwitcher.setFactory {
                    countSwitcher.inAnimation = inAnim
                    countSwitcher.outAnimation = outAnim
                    createCountView()
                }
            }
            // setCurrentText shows the item's current count without animating; the click handlers
            // use setText, which animates.
            countSwitcher.setCurrentText(ticketCategory.formatTicketCount(context,
                    ticketCategory.multiplier, boldFont))

            // Listeners are replaced on every bind and capture the current item, so a recycled
            // holder acts on its new item. For example, multiplier 3 becomes 2, the switcher
            // animates to the new label, and the price is recomputed. At multiplier 1 the click
            // does nothing.
            minusView.onClick {
                if (ticketCategory.multiplier == 1) return@onClick
                countSwitcher.setText(ticketCategory.formatTicketCount(context,
                        --ticketCategory.multiplier, boldFont))
                priceView.text = ticketCategory.getPriceLabel(context)
            }

            // This is an equality check against remaining. With remaining 4 and multiplier 4, the
            // click does nothing. With multiplier 3, it becomes 4.
            plusView.onClick {
                if (ticketCategory.multiplier == ticketCategory.remaining) return@onClick
                countSwitcher.setText(ticketCategory.formatTicketCount(context,
                        ++ticketCategory.multiplier, boldFont))
                priceView.text = ticketCategory.getPriceLabel(context)
            }

            // A price of 0 reports through onDecrement and any other price through onIncrement.
            // Both pass the item id and its current multiplier.
            applyButton.onClick {
                if (ticketCategory.price == 0)
                    callback.onDecrement(ticketCategory.id, ticketCategory.multiplier)
                else
                    callback.onIncrement(ticketCategory.id, ticketCategory.multiplier)
            }
        }
    }

    /**
     * Builds each view the switcher cycles through. It uses a pixel text size from a dimension
     * resource, dark grey text, and Roboto Medium, centered and filling the switcher. Inside
     * apply, the bare context is the new view's own context.
     */
    private fun createCountView(): TypefaceTextView {
        return TypefaceTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this@TicketCategoryDelegate.context.dimen(R.dimen.ticket_tv_tickets_count_text_size).toFloat())
            textColor = ContextCompat.getColor(this@TicketCategoryDelegate.context, R.color.color_dark_grey)
            typeface = createTypeface(context, TypefacePath.ROBOTO_MEDIUM.ordinal)
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT).apply { gravity = Gravity.CENTER }
        }
    }

    /**
     * Receives the category id and chosen count from the apply button. Which method is called
     * depends only on whether the price is 0.
     */
    interface CountChangeCallback {
        fun onIncrement(id: Int, multiplier: Int)
        fun onDecrement(id: Int, multiplier: Int)
    }
}
