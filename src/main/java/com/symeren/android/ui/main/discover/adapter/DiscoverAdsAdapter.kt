/*
 * Feeds a horizontal list of ad cards. setAds replaces the held list and notifies the adapter.
 * Each bind fills one card's image, text and title from the Ad at that position and wires a click
 * to the shared ResourceClickListener. There is a single view type, so every holder is an
 * AdsViewHolder.
 */
package com.symeren.android.ui.main.discover.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.model.base.Ad
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.onClick

class DiscoverAdsAdapter(private val clickListener: DiscoverAdapter.ResourceClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the adapter's own list. setAds copies the caller's elements into it, so later
     * changes to the caller's list do not show here.
     */
    private val ads: MutableList<Ad>

    init {
        ads = ArrayList()
    }


    override fun getItemCount(): Int = ads.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createAdsViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       // The cast holds because createAdsViewHolder always builds an AdsViewHolder, and viewType
       // is ignored.
       bindViewHolder(holder as AdsViewHolder, position)
    }

    fun bindViewHolder(holder: AdsViewHolder, position: Int){
        val ad: Ad = ads[position]
        holder.bind(ad, clickListener)
    }

    fun setAds(ads: List<Ad>){
        this.ads.clear()
        this.ads.addAll(ads)
        notifyDataSetChanged()
    }

    fun createAdsViewHolder(parent: ViewGroup, i: Int): AdsViewHolder {
        return AdsViewHolder(parent.inflate(R.layout.list_item_ad))
    }

    class AdsViewHolder(view: View): RecyclerView.ViewHolder(view) {

        fun bind(ad: Ad, clickListener: DiscoverAdapter.ResourceClickListener) {
            val articleImage = itemView.findViewById<SimpleDraweeView>(R.id.adsImage)
            // The image address is a fixed base prefix followed by the ad's coverUrl.
            articleImage.loadImage("https://media.example/" + ad.coverUrl)
            val adsText = itemView.findViewById<TextView>(R.id.adsText)
            adsText.text = ad.text
            val adsTitle = itemView.findViewById<TextView>(R.id.adsTitle)
            adsTitle.text = ad.title
            // The click reports ad.priority and ad.resourceType, not the adapter position.
            itemView.onClick { clickListener.onResourceClick(ad.priority, ad.resourceType) }
        }
    }

}
