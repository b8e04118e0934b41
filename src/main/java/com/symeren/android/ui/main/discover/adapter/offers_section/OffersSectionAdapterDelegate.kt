package com.symeren.android.ui.main.discover.adapter.offers_section

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.LinearSnapHelper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.base.Section
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.discover.adapter.events_section.HorizontalAspectLayoutManager
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.util.inflate
import java.util.ArrayList

/**
 * Handles Section rows whose resourceType is OFFER. Each bind gets its own OffersSectionAdapter,
 * and the ones attached to bound rows are kept for lookups and updates.
 */
class OffersSectionAdapterDelegate(private val callback: FeedAdapterFullCallback) : AdapterDelegate<ArrayList<ModelMarker>> {
  private val adapters: MutableSet<OffersSectionAdapter> = mutableSetOf()

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    return OffersSectionViewHolder(parent.inflate(R.layout.list_item_discovery_offers_section))
  }

  /**
   * Returns the first non-null match in insertion order. Returns null if no adapter holds the id.
   */
  fun getOffer(id: Int): Offer? = adapters.map {
    it.findOfferById(id)    // Will search value in all adapters
  }.firstOrNull {
    it != null
  }

  /**
   * The change is applied in every adapter, so an offer listed in several sections stays
   * consistent.
   */
  fun updateOffer(offer: Offer) = adapters.forEach {
    it.updateOffer(offer)   // Will search and update value in all adapters
  }

  override fun onBindViewHolder(list: ArrayList<ModelMarker>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    // Every bind creates a new adapter. The previous one for a recycled holder is dropped from adapters.
    val previous = holder.itemView.findViewById<RecyclerView>(R.id.offersSectionList).adapter as? OffersSectionAdapter
    if (previous != null) adapters.remove(previous)
    val adapter = OffersSectionAdapter(callback)
    adapters.add(adapter)
    (holder as OffersSectionViewHolder).bind(list[position] as Section, adapter)
  }

  override fun isForViewType(list: ArrayList<ModelMarker>, position: Int)
    = list[position].let{it is Section && it.resourceType == ResourceType.OFFER}

  class OffersSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(eventsSection: Section, offersAdapter: OffersSectionAdapter) = with(itemView) {

      this.findViewById<TextView>(R.id.offersSectionTitleTV).text = eventsSection.title
      val spacing = resources.getDimension(R.dimen.discover_spacing).toInt()
      with(this.findViewById<RecyclerView>(R.id.offersSectionList)) {
        adapter = offersAdapter
        setHasFixedSize(true)
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        layoutManager = HorizontalAspectLayoutManager(context.applicationContext, spacing = spacing, widthRatio = 0.85f)
        // Attach the snap helper only once per list
        if (onFlingListener == null) {
          LinearSnapHelper().attachToRecyclerView(this)
        }
        // Items are set after the adapter and layout manager are attached, and they replace any
        // previous contents.
        offersAdapter.setItems(eventsSection.resources)
      }

    }
  }
}
