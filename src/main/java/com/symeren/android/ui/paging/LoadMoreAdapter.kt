/*
 * Wraps a RecyclerView adapter and, while more data exists, shows one extra progress row after the
 * wrapped rows. Pagination state comes in through setCursorPagination or setOffsetPagination,
 * which set hasMore and loadRequested. Binding a data row then asks the pagination whether to load
 * the next page and calls the registered listeners, once until loadRequested is reset. setHasMore
 * inserts or removes the progress row, and the constructor's padding is applied to that row on
 * each bind.
 */
package com.symeren.android.ui.paging

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.IdCallback
import com.symeren.android.ui.IndexCallback

/**
 * Appends a progress item after the wrapped items while more data can be loaded.
 */
class LoadMoreAdapter : WrapperAdapter {
    companion object {
        /**
         * View type and item id of the progress row; a wrapped view type equal to this would be
         * inflated as a progress row.
         */
        private const val PROGRESS_VIEW_TYPE = 999
    }

    val paddingTop: Int
    val paddingBottom: Int
    private var hasMore = false
    /**
     * Guards against repeated load requests: set true when the listeners are called and reset only
     * by the pagination setters or by callers, since it is public.
     */
    var loadRequested = false
    private var cursorPagination: CursorPagination? = null
    private var offsetPagination: OffsetPagination? = null
    /**
     * The offset passed to setOffsetPagination, also the value sent to the offset listener.
     */
    private var offset = 0
    private var cursorListener: IdCallback? = null
    private var offsetListener: IndexCallback? = null

    constructor(wrapped: RecyclerView.Adapter<RecyclerView.ViewHolder>, paddingTop : Int = 0, paddingBottom : Int  = 0) :
         super(wrapped){
             this.paddingTop = paddingTop
             this.paddingBottom = paddingBottom
     }

    // false only for the trailing progress item
    private fun isDataPosition(position: Int): Boolean =
        !hasMore || position < getWrappedItemCount()
    /**
     * With 10 wrapped items and hasMore true the count is 11 and position 10 is the progress row
     * with type 999; with hasMore false the count stays 10 and every position is data.
     */
    override fun getItemCount(): Int  = super.getItemCount() + if (hasMore) 1 else 0
    override fun getItemViewType(position: Int): Int = if (isDataPosition(position)) super.getItemViewType(position) else PROGRESS_VIEW_TYPE
    /**
     * Only the progress type is inflated here; all other types are created by the wrapped adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == PROGRESS_VIEW_TYPE) {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_progress, parent, false)
        ProgressViewHolder(v)
    } else super.onCreateViewHolder(parent, viewType)

    fun getOffset(): Int {
        return offset
    }

    fun setOffsetPagination(offset: Int, offsetPagination: OffsetPagination) {
        this.offsetPagination = offsetPagination
        this.offset = offset
        // hasMore depends on whether offset is still before the pagination's maximum, and
        // loadRequested on whether a page is already loading, so an in-flight load is not
        // requested again.
        setHasMore(offsetPagination.isBeforeMaxOffset(offset))
        loadRequested = offsetPagination.isPageLoading()
    }

    fun getOffsetPagination(): OffsetPagination? {
        return offsetPagination
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isDataPosition(position)) {
            super.onBindViewHolder(holder, position)

            // The cursor check gets the wrapped item count, while the offset check gets the stored
            // offset.
            val shouldLoadNextCursor = cursorPagination?.shouldLoadNext(position, super.getItemCount()) ?: false
            val shouldLoadNextOffset = offsetPagination?.shouldLoadNext(position, offset) ?: false
            // Both listeners are called when either check fires; an unset listener is skipped, and
            // cursorListener receives null when no cursor pagination is set.
            if (!loadRequested && hasMore && (shouldLoadNextCursor || shouldLoadNextOffset)) {
                loadRequested = true
                cursorListener?.onIdSelected(cursorPagination?.takeCursorBefore())
                offsetListener?.onIndexSelected(offset)
            }
        } else {
            // The cast holds because non-data positions only have view type PROGRESS_VIEW_TYPE,
            // which onCreateViewHolder builds as ProgressViewHolder.
            val pvh : ProgressViewHolder = holder as ProgressViewHolder
            pvh.applyPadding()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (isDataPosition(position)) {
            super.onBindViewHolder(holder, position)
            val shouldLoadNextCursor = cursorPagination?.shouldLoadNext(position, super.getItemCount()) ?: false
            val shouldLoadNextOffset = offsetPagination?.shouldLoadNext(position, offset) ?: false
            if (!loadRequested && hasMore && (shouldLoadNextCursor || shouldLoadNextOffset)) {
                loadRequested = true
                cursorListener?.onIdSelected(cursorPagination?.takeCursorBefore())
                offsetListener?.onIndexSelected(offset)
            }
        } else {
            val pvh : ProgressViewHolder = holder as ProgressViewHolder
            pvh.applyPadding()
        }
    }
        fun setCursorPagination(cursorPagination: CursorPagination?) {
        this.cursorPagination = cursorPagination
        // A null pagination sets both hasMore and loadRequested to false, which removes the
        // progress row if it was shown.
        setHasMore(this.cursorPagination?.hasCursorBefore() ?: false)
        loadRequested = this.cursorPagination?.isPageLoading() ?: false
    }

    fun setCursorPaginationListener(cursorPaginationListener: IdCallback) {
        cursorListener = cursorPaginationListener
    }

    fun setOffsetPaginationListener(offsetPaginationListener: IndexCallback) {
        offsetListener = offsetPaginationListener
    }

    override fun getItemId(position: Int): Long {
        // Same test as isDataPosition, so the progress row gets the fixed id 999 alongside the
        // wrapped ids.
        return if (hasMore    && position >= getWrappedItemCount() ) {
            PROGRESS_VIEW_TYPE.toLong()
        } else {
            super.getItemId(position)
        }
    }

    fun setHasMore(hasMore: Boolean) {
        // Returning early when nothing changes keeps RecyclerView from receiving a duplicate
        // insert or remove.
        if (this.hasMore == hasMore) {
            return
        }
        this.hasMore = hasMore
        if (hasMore) {
            // The progress row sits at index getWrappedItemCount(), for example 10 with 10 wrapped
            // items, for both the insert and the removal.
            notifyItemInserted(getWrappedItemCount())
        } else {
            notifyItemRemoved(getWrappedItemCount())
        }
    }
    /**
     * Declared inner so that applyPadding can read the adapter's paddingTop and paddingBottom.
     */
    private inner class ProgressViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun applyPadding() {
            itemView.setPadding(0, paddingTop, 0, paddingBottom)
        }

    }
}
