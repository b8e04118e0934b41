/*
 * Shows offer photos by handing count, view type, creation and binding to a delegate manager
 * holding one PhotoDelegateAdapter, whose isForViewType accepts every position. setItems is the
 * only way to change the owned items list.
 */
package com.symeren.android.ui.main.details.offer.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.feed.OfferSummary

/**
 * Adapter which displays the offer photos through its delegate manager.
 *
 * @see RecyclerView.Adapter
 */
class PhotoListAdapter(callback: PhotoDelegateAdapter.OnPhotoClickListener)
  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val items: MutableList<OfferSummary> = mutableListOf()
  private val delegates = AdapterDelegatesManager<List<OfferSummary>>()

  init {
    delegates.addDelegate(PhotoDelegateAdapter(callback))
  }

  override fun getItemCount() = items.size

  override fun getItemViewType(position: Int) = delegates.getItemViewType(items, position)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegates.onCreateViewHolder(
      parent, viewType)

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
      delegates.onBindViewHolder(items, position, holder)

  /**
   * Replaces the displayed photos with the given list.
   */
  fun setItems(list: List<OfferSummary>) {
    // Copies the elements so later edits to the caller's list leave rows unchanged; an empty list
    // gives zero rows.
    items.clear()
    items.addAll(list)
    notifyDataSetChanged()
  }
}
