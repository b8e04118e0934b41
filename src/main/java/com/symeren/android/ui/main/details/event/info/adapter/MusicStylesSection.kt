/*
 * Shows an event's music styles as a horizontal row of text tags inside the event info list. The
 * delegate claims positions holding MusicStyles and builds a row whose inner RecyclerView is
 * attached to the section's single MusicStylesAdapter. On bind it passes the MusicStyles to that
 * adapter, whose setter refreshes every tag. All rows from this section share that one adapter, so
 * they display the last bound styles.
 */
package com.symeren.android.ui.main.details.event.info.adapter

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
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.main.details.event.info.adapter.item.MusicStyles
import com.symeren.android.util.inflate
import org.jetbrains.anko.dimen

class MusicStylesSection(private val context: Context) :  AdapterDelegate<ArrayList<ExpandableItem>> {
    /**
     * Nullable but created eagerly, and every row built by onCreateViewHolder uses this same
     * instance.
     */
    private var musicStylesAdapter: MusicStylesAdapter? = MusicStylesAdapter()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = MusicStylesViewHolder(
            parent.inflate(R.layout.list_item_event_details_info_music_styles)).apply {
        with(itemView.findViewById<RecyclerView>(R.id.item_event_info_rv_music_styles)) {
            adapter = musicStylesAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
            // The cast throws unless the animator is a SimpleItemAnimator, and disabling change
            // animations keeps tags from cross-fading when rebound.
            with(getItemAnimator() as SimpleItemAnimator) {
                supportsChangeAnimations = false
            }
            addItemDecoration(EndSpacingDecoration(context.dimen(R.dimen.place_info_horizontal_container_padding_end), 0))
        }
    }

    /**
     * Matching only MusicStyles entries is what makes the casts in onBindViewHolder and bind hold.
     */
    override fun isForViewType(list: ArrayList<ExpandableItem>, position: Int) = list[position] is MusicStyles

    override fun onBindViewHolder(list: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = with(holder as MusicStylesViewHolder) {
        bind(position, list)
    }

    inner class MusicStylesViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pos: Int, items: ArrayList<ExpandableItem>) = with(items[pos] as MusicStyles) {
            // When the adapter is null, the safe call skips the assignment without logging, and
            // the row keeps its old tags.
            musicStylesAdapter?.styles = this
        }
    }

    inner class MusicStylesAdapter : RecyclerView.Adapter<MusicStylesAdapter.StyleViewHolder>() {
        /**
         * The empty initial value keeps the item count at zero until a row is bound, and each
         * assignment triggers a full refresh.
         */
        var styles: MusicStyles = MusicStyles()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = styles.styles.size

        override fun onCreateViewHolder(parent: ViewGroup, i: Int) = StyleViewHolder(parent.inflate(R.layout.list_item_place_info_tag))

        override fun onBindViewHolder(holder: StyleViewHolder, i: Int) {
            holder.bind(styles.styles[i])
        }

        inner class StyleViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Assumes the root of the inflated tag layout is itself a TextView, otherwise the cast
             * throws.
             */
            fun bind(styleName: String) {
                (itemView as TextView).text = styleName
            }
        }
    }
}
