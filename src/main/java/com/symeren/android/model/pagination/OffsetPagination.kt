package com.symeren.android.model.pagination

class OffsetPagination constructor(var maxOffset: Int = 0) {
    private var pageLoading: Boolean = false
    // Number of items before the end of the list at which the next page is requested
    private val gap = 2
    fun isPageLoading(): Boolean = pageLoading

    fun isBeforeMaxOffset(offset: Int): Boolean = offset < maxOffset

    /**
     * Fires only when lastItemPosition equals exactly totalItemCount minus 2, and only while the
     * item count is below maxOffset. For example, with maxOffset 50 and 20 items it fires at
     * position 18.
     */
    fun shouldLoadNext(lastItemPosition: Int, totalItemCount: Int): Boolean =
            lastItemPosition == (totalItemCount - gap) && isBeforeMaxOffset(totalItemCount) && !pageLoading

    /**
     * Only maxOffset counts toward equality and the hash. The loading flag is ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else other is OffsetPagination && maxOffset == other.maxOffset
    }

    override fun hashCode(): Int = maxOffset

    override fun toString(): String = "OffsetPagination(maxOffset=$maxOffset)"
}
