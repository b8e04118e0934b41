package com.symeren.android.ui.main.explore.filter.places.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class PriceDelegate(val callback: PriceClickListener) : AdapterDelegate<ArrayList<Int>> {
    interface PriceClickListener {
        fun onPriceSelected(price: Int)
    }

    private var selectedPrices: List<Int> = ArrayList()

    fun updateSelectedPrices(selectedTypes: List<Int>) {
        selectedPrices = selectedTypes
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PriceViewHolder(parent.inflate(R.layout.list_item_filter_price))
    }

    override fun isForViewType(list: ArrayList<Int>, position: Int) = true

    override fun onBindViewHolder(list: ArrayList<Int>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PriceViewHolder).bind(list, position)
    }

    inner class PriceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvPrice = itemView.findViewById<TypefaceTextView>(R.id.item_filter_price_tv)

        fun bind(list: ArrayList<Int>, position: Int) {
            val price = list[position]

            val isSelected = selectedPrices.any { it == price }
            tvPrice.isSelected = isSelected
            tvPrice.setTextColor(resolveTextColor(tvPrice.context, isSelected))

            tvPrice.text = toDollarSigns(price)

            tvPrice.onClick {
                callback.onPriceSelected(price)
            }
        }
    }

    fun resolveTextColor(context: Context, isSelected: Boolean): Int {
        return ContextCompat.getColor(context, if (isSelected) {
            android.R.color.white
        } else {
            android.R.color.black
        })
    }

    fun toDollarSigns(count: Int): String {
        var str = ""
        for (i in 0 until count) {
            str += "$"
        }
        return str
    }
}
