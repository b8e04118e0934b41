package com.symeren.android.model.pagination

class CursorPagination constructor(var cursorBefore: Long? = null,
                                   var cursorAfter: Long? = null,
                                   private var pageLoading: Boolean = false) {

    // Number of items before the end of the list at which the next page is requested
    private val gap = 3
    fun hasCursorBefore(): Boolean = cursorBefore != null

    /**
     * Fires only when lastItemPosition equals exactly totalItemCount minus 3, a cursor is set and
     * no page is loading. For example, with 20 items it fires at position 17 only, so a scroll
     * that skips that position never triggers it.
     */
    fun shouldLoadNext(lastItemPosition: Int, totalItemCount: Int): Boolean =
            lastItemPosition == (totalItemCount - gap) && hasCursorBefore() && !pageLoading

    // Marks the page as loading and hands out the cursor for the next request
    fun takeCursorBefore(): Long? {
        // The flag is set before the cursor is returned, so shouldLoadNext stays false from here
        // on. No method in this class sets it back to false.
        pageLoading = true
        return cursorBefore
    }

    fun isPageLoading(): Boolean = pageLoading

    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else other is CursorPagination &&
                cursorBefore == other.cursorBefore &&
                cursorAfter == other.cursorAfter &&
                pageLoading == other.pageLoading
    }

    /**
     * Combines the same three fields as equals with a multiplier of 31, so equal instances always
     * hash equally.
     */
    override fun hashCode(): Int {
        var compositeHash = cursorBefore?.hashCode() ?: 0
        compositeHash = compositeHash.times(31) + (cursorAfter?.hashCode() ?: 0)
        compositeHash = compositeHash.times(31) + (if (pageLoading) 1 else 0)
        return compositeHash
    }

    override fun toString(): String =
            "CursorPagination(cursorBefore=$cursorBefore, cursorAfter=$cursorAfter, " +
                    "pageIsLoading=$pageLoading)"
}
