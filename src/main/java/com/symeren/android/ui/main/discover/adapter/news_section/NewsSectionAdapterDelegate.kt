/*
 * Binds Discover rows that are NEWS sections into a nested horizontal list driven by its own
 * NewsSectionAdapter. Each bind creates a new adapter and records it in newsAdapters, and the
 * adapter it replaces is removed. getNews and updateNews search that set, so a news item changed
 * elsewhere can be read or patched in whichever section holds it. The view holder sets up the
 * nested list before the section's resources go into the adapter.
 */
package com.symeren.android.ui.main.discover.adapter.news_section

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.LinearSnapHelper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.base.Section
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.discover.adapter.events_section.HorizontalAspectLayoutManager
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.ArrayList

class NewsSectionAdapterDelegate(
  private val newsDelegateCallback: FeedAdapterActionListener,
  private val interactorRequestListener: RequestListener,
  private val dateFormat: SimpleDateFormat,
  private val timeFormat: SimpleDateFormat
) : AdapterDelegate<ArrayList<ModelMarker>> {
  /**
   * Adapters handed out by binds and not yet replaced on their holder. mutableSetOf keeps
   * insertion order, so lookups visit older adapters first.
   */
  private val newsAdapters: MutableSet<NewsSectionAdapter> = mutableSetOf()

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    // Reuses the events section layout, so the title and list IDs are the eventsSection ones.
    return NewsSectionViewHolder(parent.inflate(R.layout.list_item_discovery_events_section))
  }

  override fun onBindViewHolder(list: ArrayList<ModelMarker>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    // A recycled holder gets a fresh adapter on every bind. The adapter it had before is removed from
    // newsAdapters.
    (holder.itemView.findViewById<RecyclerView>(R.id.eventsSectionList).adapter as? NewsSectionAdapter)?.let {
      newsAdapters.remove(it)
    }
    val adapter = NewsSectionAdapter(newsDelegateCallback, interactorRequestListener, dateFormat, timeFormat)
    newsAdapters.add(adapter)
    (holder as NewsSectionViewHolder).bind(list[position] as Section, adapter)
  }

  /**
   * Only Section items whose resourceType is NEWS match, and any other item returns false.
   */
  override fun isForViewType(list: ArrayList<ModelMarker>, position: Int)
    = list[position].let{it is Section && it.resourceType == ResourceType.NEWS}

  /**
   * map runs findNewsById on every adapter before firstOrNull picks a hit. The result is the match
   * from the earliest-added adapter, or null when no adapter has the id or the set is empty.
   */
  fun getNews(id: Int): FeedNews? = newsAdapters.map {
    it.findNewsById(id)    // Will search value in all adapters
  }.firstOrNull {
    it != null
  }

  /**
   * Every adapter receives the item, so news shown in two sections is updated in both.
   */
  fun updateNews(news: FeedNews) = newsAdapters.forEach {
    it.updateNews(news)   // Will search and update value in all adapters
  }

  class NewsSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(eventsSection: Section, newsAdapter: NewsSectionAdapter) = with(itemView) {
      this.findViewById<TextView>(R.id.eventsSectionTitleTV).text = eventsSection.title
      val spacing = resources.getDimension(R.dimen.discover_spacing).toInt()
      with(this.findViewById<RecyclerView>(R.id.eventsSectionList)) {
        adapter = newsAdapter
        setHasFixedSize(true)
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // A new layout manager is set on each bind, with widthRatio 0.85 and the discover_spacing
        // dimension truncated to whole pixels.
        layoutManager = HorizontalAspectLayoutManager(context.applicationContext, spacing = spacing, widthRatio = 0.85f)
        // Attach the snap helper only once per list
        if (onFlingListener == null) {
          LinearSnapHelper().attachToRecyclerView(this)
        }
        // The news is loaded last, after the adapter and layout manager are in place.
        newsAdapter.replaceNews(eventsSection.resources)
      }
    }
  }
}
