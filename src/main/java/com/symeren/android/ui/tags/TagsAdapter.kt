/*
 * Shows tags as selectable text labels and keeps its own list of them. Tapping a label flips that
 * tag's selection in place and passes the tag to the listener. updateTag copies a selection state
 * onto the stored tag with the same tagId and redraws only that row.
 */
package com.symeren.android.ui.tags

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.model.base2.Tag
import com.symeren.android.util.inflate

class TagsAdapter(
        private val context: Context,
        val listener: TagClickListener
) : RecyclerView.Adapter<TagsAdapter.TagViewHolder>() {
    private val tags = ArrayList<Tag>()

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return createTagHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        bindTag(holder, position)
    }

    interface TagClickListener {
        fun onTagClick(tag: Tag)
    }

    fun updateTag(tag: Tag) {
        // Matched by tagId, so a different object for the same tag still updates the stored one;
        // an unknown id changes nothing.
        val existing = tags.find() { it.tagId == tag.tagId }
        existing?.let {
            val indexOf = tags.indexOf(existing)
            it.isSelected = tag.isSelected
            notifyItemChanged(indexOf)
        }
    }

    fun bindTag(holder: TagViewHolder, i: Int) {
        holder.bind()
    }

    fun setTags(newTags: ArrayList<Tag>) {
        this.tags.clear()
        // Copies the references into the adapter's own list, so later changes to the caller's list
        // do not reach the adapter.
        this.tags.addAll(newTags)
        notifyDataSetChanged()
    }

    fun createTagHolder(parent: ViewGroup, i: Int): TagViewHolder {
        return TagViewHolder(parent.inflate(R.layout.list_item_personalization_tag))
    }

    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView = itemView as TextView

        fun bind() {
            // Reads the tag at the holder's current adapter position, not the index passed to
            // bindTag.
            val tag = tags[adapterPosition]
            labelView.text = tag.name
            labelView.isSelected = tag.isSelected
            labelView.setOnClickListener {
                // Toggled before the listener runs, so the listener sees the new state.
                tag.isSelected = !tag.isSelected
                listener.onTagClick(tag)
            }
        }
    }
}
