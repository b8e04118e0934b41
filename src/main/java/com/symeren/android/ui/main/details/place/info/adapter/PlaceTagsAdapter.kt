/*
 * Shows a place's tags as a horizontal strip of text items inside one row of a delegate-driven
 * list. The delegate claims positions holding a TagsSection and connects the row's inner
 * RecyclerView to the single TagsAdapter it owns. Binding the row passes the section to that
 * adapter, which replaces its data and refreshes every tag view. Each tag is a plain string set on
 * a TextView.
 */
package com.symeren.android.ui.main.details.place.info.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.decoration.EndSpacingDecoration
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider
import com.symeren.android.ui.main.details.place.info.adapter.icons.TagsSection
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_place_details_info_tags.view.*
import org.jetbrains.anko.dimen

/**
 * Adapter for place info tags.
 *
 * Make and show tags.
 */
class PlaceTagsAdapter(private val context: Context) : AdapterDelegate<ArrayList<IconProvider>> {

	/**
	 * Shared by every tags row this delegate creates; binding one row replaces the tags all of
	 * them show. If it were null, the safe call in TagsHolder.bind would skip silently, with no
	 * log as in the media delegate.
	 */
	private var tagsAdapter: TagsAdapter? = TagsAdapter()

	override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
		val view = parent.inflate(R.layout.list_item_place_details_info_tags)
		return TagsHolder(view).apply {

			itemView.item_place_info_rv_tags.adapter = tagsAdapter
			// Horizontal and not reversed, so tags run from the start edge.
			itemView.item_place_info_rv_tags.layoutManager = LinearLayoutManager(
					itemView.item_place_info_rv_tags.context,
					LinearLayoutManager.HORIZONTAL,
					false)

			// Change animations are turned off so setTags' full refresh redraws without a
			// cross-fade; the cast relies on the default animator being a SimpleItemAnimator.
			itemView.item_place_info_rv_tags.setHasFixedSize(true)
			(itemView.item_place_info_rv_tags.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

			// The end-padding dimension is resolved to pixels and passed to the decoration, with 0
			// as its second argument.
			val offsetPx = itemView.item_place_info_rv_tags.dimen(
					R.dimen.place_info_horizontal_container_padding_end)

			val sectionDec =
					EndSpacingDecoration(offsetPx, 0)
			itemView.item_place_info_rv_tags.addItemDecoration(sectionDec)
		}
	}

	override fun onBindViewHolder(
			list: ArrayList<IconProvider>,
			position: Int,
			holder: RecyclerView.ViewHolder,
			payloads: List<Any>) {

		val viewHolder = holder as TagsHolder
		viewHolder.bind(position, list)
	}

	override fun isForViewType(list: ArrayList<IconProvider>, position: Int): Boolean {
		// TagsHolder.bind casts to TagsSection on the strength of this check.
		return list[position] is TagsSection
	}

	inner class TagsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * Bind tags information to view.
		 */
		fun bind(position: Int, items: ArrayList<IconProvider>) {
			val item = items[position] as TagsSection
			tagsAdapter?.setTags(item)
		}
	}

	inner class TagsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		/**
		 * Empty until setTags is called, so the strip starts with zero items.
		 */
		private var tags: TagsSection = TagsSection()

		/**
		 * Return count of tags items.
		 */
		override fun getItemCount(): Int = tags.tags.size

		/**
		 * Create [TagHolder] via [createTagHolder].
		 */
		override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
			return createTagHolder(group, i)
		}

		/**
		 * Bind tag item to holder on [position].
		 */
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val viewHolder = holder as TagHolder
			bindTag(viewHolder, position)
		}

		/**
		 * Set information about place tags.
		 */
		fun setTags(tags: TagsSection) {
			this.tags = tags
			// Full refresh: every visible tag rebinds.
			notifyDataSetChanged()
		}

		/**
		 * Attach tag [String] to holder on [holder]
		 */
		fun bindTag(holder: TagHolder, position: Int) {
			// Position indexes tags.tags directly, which stays in range because getItemCount
			// reports that same list's size.
			holder.setTagName(tags.tags[position])
		}

		/**
		 * Create custom holder for tags.
		 */
		fun createTagHolder(parent: ViewGroup, position: Int): TagHolder {
			// The layout's root view must be a TextView, because setTagName casts itemView to one.
			val view = parent.inflate(R.layout.list_item_place_info_tag)
			return TagHolder(view)
		}

		inner class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

			/**
			 * Attach title of tag to tag item view
			 */
			fun setTagName(tagName: String) {
				(itemView as TextView).text = tagName
			}
		}
	}
}
