/*
 * Shows an event's tags as a horizontal strip nested inside one row of the event info list. The
 * section claims rows whose item is Tags and inflates a row holding its own RecyclerView, which it
 * wires to one TagsAdapter owned by the section. Binding a row hands the Tags item to that shared
 * adapter, which swaps its data and redraws, so every row this section creates shows the most
 * recently bound tags.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.decoration.EndSpacingDecoration
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.main.details.event.info.adapter.item.Tags
import com.symeren.android.util.inflate

import org.jetbrains.anko.dimen

import java.util.ArrayList

class EventTagsSection(private val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {

    /**
     * Created once and attached to every row this section inflates; the nullable type is only
     * checked in bind.
     */
    private var tagsAdapter: TagsAdapter? = TagsAdapter()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = TagsSectionHolder(parent.inflate(R.layout.list_item_event_details_info_tags))

        val rvTags = holder.itemView.findViewById<RecyclerView>(R.id.item_event_info_rv_tags)
        rvTags.adapter = tagsAdapter
        rvTags.layoutManager = LinearLayoutManager(
            rvTags.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Fixed size lets the strip skip re-measuring itself when its tag list changes.
        rvTags.setHasFixedSize(true)
        (rvTags.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Anko's dimen reads the end padding as pixels.
        rvTags.addItemDecoration(EndSpacingDecoration(rvTags.dimen(R.dimen.place_info_horizontal_container_padding_end), 0))

        return holder
    }

    override fun onBindViewHolder(list: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        // Smart cast that throws if this delegate is handed a holder it did not create.
        holder as EventTagsSection.TagsSectionHolder
        holder.bind(position, list)
    }

    override fun isForViewType(list: ArrayList<ExpandableItem>, position: Int): Boolean =
        list[position] is Tags

    inner class TagsSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<ExpandableItem>) {
            val tagsItem = items[position] as Tags
            // setTags returns Unit, so the log line runs only when the adapter is null.
            tagsAdapter?.setTags(tagsItem) ?: Logger.error("Tags adapter is null")
        }
    }

    inner class TagsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Starts from a default Tags, so the item count reads that default tag list until setTags
         * is called.
         */
        private var tags = Tags()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            createTagHolder(parent, viewType)

        override fun getItemCount() = tags.tagNames.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            bindTag(holder as TagViewHolder, position)

        fun setTags(tags: Tags) {
            this.tags = tags
            // Rebinds every tag because the whole list may differ.
            notifyDataSetChanged()
        }

        fun bindTag(holder: TagViewHolder, position: Int) {
            val tagName = tags.tagNames[position]
            holder.setTagName(tagName)
        }

        fun createTagHolder(parent: ViewGroup, viewType: Int): TagViewHolder =
            TagViewHolder(parent.inflate(R.layout.list_item_place_info_tag))

        /**
         * Assumes the tag layout's root view is a TextView; the cast fails otherwise.
         */
        inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun setTagName(tagName: String) {
                (itemView as TextView).text = tagName
            }
        }
    }
}
