/*
 * Renders the bonuses section of an event's info list. isForViewType claims BonusesItem positions,
 * onCreateViewHolder inflates the bonuses layout, and onBindViewHolder passes the position and the
 * whole list to BonusViewHolder.bind, which casts the item itself. Binding sets the section
 * description first. It then sends each bonus, by its type, to one of two fixed text views, and
 * uses the delegate's context to build an inline icon string for check-in bonuses.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.event.EventBonus
import com.symeren.android.ui.main.details.event.info.adapter.item.BonusesItem
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class BonusSectionDelegate(val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return BonusViewHolder(parent.inflate(R.layout.list_item_event_details_info_bonuses))
    }

    override fun onBindViewHolder(items: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val bonusViewHolder = holder as BonusViewHolder
        bonusViewHolder.bind(position, items)
    }

    override fun isForViewType(items: ArrayList<ExpandableItem>, position: Int): Boolean {
        return items[position] is BonusesItem
    }


    inner class BonusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private fun buildCheckinText(i: Int) : SpannableString {
            // getDrawable can return null, and the !! turns that into a NullPointerException.
            // Bounds are set explicitly because an ImageSpan measures and draws the drawable by
            // its bounds.
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_bonus_black)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val textCheckin = context.getString(R.string.text_checkin)
            // The label is followed by three spaces and then the number. With a label of length 7,
            // the span covers index 8, which is the middle space, so one plain space stays on each
            // side of the icon.
            val textToParse = "$textCheckin   $i"
            val spannableString = SpannableString(textToParse)
            // The icon replaces the first space after the check-in label
            spannableString.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), textCheckin.length + 1, textCheckin.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }

        /**
         * Views are looked up again on every bind rather than cached. A bonus type that appears
         * twice writes to the same view, so the later bonus is the one that shows.
         */
        fun bind(position: Int, items: ArrayList<ExpandableItem>) {
            val eventBonuses = items[position] as BonusesItem
            val description = itemView.findViewById(R.id.event_info_tv_bonus_description) as TypefaceTextView
            description.text = eventBonuses.bonusDescription
            // An empty description hides the view. A non-empty one makes it visible again.
            description.visibility = if (eventBonuses.bonusDescription.isEmpty())
                View.GONE else View.VISIBLE

            eventBonuses.eventBonuses.forEach { bonus ->
                var bonusView: TypefaceTextView? = null
                var text: CharSequence? = null
                when (bonus.bonusType) {
                    EventBonus.BonusType.CHECKIN -> {
                        bonusView = itemView.findViewById(R.id.event_info_tv_bonus_one) as TypefaceTextView
                        text = buildCheckinText(bonus.bonusValue)
                    }
                    EventBonus.BonusType.BAR -> {
                        bonusView = itemView.findViewById(R.id.event_info_tv_bonus_two) as TypefaceTextView
                        text = bonus.getDescription(context)
                    }
                }
                // The safe call skips the write when no branch chose a view.
                bonusView?.text = text
            }
        }


    }
}
