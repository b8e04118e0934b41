/*
 * Shows a block of ads as one row of the discover list. The delegate claims positions holding an
 * AdBlock and binds its ads into a horizontal, page-snapping inner RecyclerView with a scrolling
 * page indicator. Each AdsBlockViewHolder owns one DiscoverAdsAdapter, and the click listener
 * passed in is handed down to it, so taps on single ads reach the same listener.
 */
package com.symeren.android.ui.main.discover.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.base.Ad
import com.symeren.android.model.base.AdBlock
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.util.inflate
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class AdsBlockDelegate(private val clickListener: DiscoverAdapter.ResourceClickListener): AdapterDelegate<ArrayList<ModelMarker>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return AdsBlockViewHolder(parent.inflate(R.layout.list_item_ads), clickListener)
    }

    override fun onBindViewHolder(items: ArrayList<ModelMarker>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast holds because isForViewType only accepts AdBlock items.
        val ads: List<Ad> = (items[position] as AdBlock).ads
        val adsBlockViewHolder = holder as AdsBlockViewHolder
        adsBlockViewHolder.bind(ads)
    }

    override fun isForViewType(items: ArrayList<ModelMarker>, position: Int): Boolean = items[position] is AdBlock


    class AdsBlockViewHolder(view: View, clickListener: DiscoverAdapter.ResourceClickListener): RecyclerView.ViewHolder(view) {

        /**
         * Created once per view holder, so a recycled row reuses the same adapter and only its
         * contents change on bind.
         */
        private val adsAdapter = DiscoverAdsAdapter(clickListener)

        fun bind(ads: List<Ad>) {
            // Views are looked up on every bind rather than cached, and the adapter and layout
            // manager are set again each time.
            val adsList = itemView.findViewById<RecyclerView>(R.id.adsList)
            adsList.adapter = adsAdapter
            adsList.setHasFixedSize(true)
            adsList.layoutManager = LinearLayoutManager(adsList.context.applicationContext, LinearLayoutManager.HORIZONTAL, false)
            // attaching a snap helper twice throws, so only attach when no fling listener is set yet
            if (adsList.onFlingListener == null) {
                PagerSnapHelper().attachToRecyclerView(adsList)
            }
            val adsPageIndicator = itemView.findViewById<ScrollingPagerIndicator>(R.id.adsPagerIndicator)
            adsPageIndicator.attachToRecyclerView(itemView.findViewById<RecyclerView>(R.id.adsList))
            // setAds replaces the previous block's ads, so a recycled row does not keep the
            // earlier block's items.
            adsAdapter.setAds(ads)
        }
    }
}
