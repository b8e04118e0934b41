/*
 * Renders each BonusDetails item of the bonus details list as a row showing the title, the id and
 * a formatted date. The delegate claims the positions whose item is BonusDetails and inflates the
 * body layout. It binds through an inner holder that reuses the delegate's context and date
 * formats.
 */
package com.symeren.android.ui.main.wallet.bonuses.details.a

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.record.DatedEntry as BonusDetails
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.Locale

class BonusDetailsBodyDelegate(val context: Context) : AdapterDelegate<List<Any>> {

    /**
     * Both formats use the default locale as read once, when the delegate is built, and every
     * holder it creates shares them.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {

        val view = parent.inflate(R.layout.list_item_bonus_details_body)

        return BodyViewHolder(view)
    }

    /**
     * The cast assumes this delegate's onCreateViewHolder made the holder, and a holder of any
     * other type throws ClassCastException.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {

        (holder as BodyViewHolder).bind(items, position)
    }

    override fun isForViewType(items: List<Any>, position: Int): Boolean =
            items[position] is BonusDetails

    inner class BodyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_details_body_tv_title)
        private val bonusesView = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_details_body_tv_bonuses)
        private val dateView = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_details_body_tv_date)

        fun bind(items: List<Any>, position: Int) {

            val item = items[position] as BonusDetails
            titleView.text = item.title
            bonusesView.text = item.id.toString()
            dateView.text = item.formatDateTime(context, dateFormat, timeFormat)
        }
    }
}
