// Stand-in for com.google.android.flexbox.FlexboxLayoutManager (flexbox is served only as an AndroidX build, which does
// not load beside the support RecyclerView). Lays the items out left to right in rows that wrap onto the next row when
// full, each row placed along its width by the justify-content value; the rows scroll vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out rows by measuring each child with its margins and breaking to a new row once the next
 * child would pass the inner width; scrolling shifts every laid-out child by a kept offset.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollOffset = 0;
    private int contentHeight = 0;

    public FlexboxLayoutManager(Context context) {
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        if (this.justifyContent != justifyContent) {
            this.justifyContent = justifyContent;
            requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    /**
     * Every item is laid out (tag lists are short); the ones outside the list scroll into view.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = getDecoratedMeasuredWidth(child) + margins(child, true);
            int childHeight = getDecoratedMeasuredHeight(child) + margins(child, false);
            if (!row.isEmpty() && rowWidth + childWidth > width) {
                layoutRow(row, left, width - rowWidth, top);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        layoutRow(row, left, width - rowWidth, top);
        contentHeight = top + rowHeight - getPaddingTop();
        scrollOffset = Math.min(scrollOffset, maxScrollOffset());
        offsetChildrenVertical(-scrollOffset);
    }

    private void layoutRow(List<View> row, int left, int freeSpace, int top) {
        // Only CENTER moves the row, by half its free space (400 px width, 300 px used, starts 50
        // px in); FLEX_END, SPACE_BETWEEN and SPACE_AROUND fall back to the start here, unlike the
        // flexbox library, which places rows for each.
        int x = left + (justifyContent == JustifyContent.CENTER ? Math.max(freeSpace, 0) / 2 : 0);
        for (View child : row) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childLeft = x + params.leftMargin;
            int childTop = top + params.topMargin;
            layoutDecorated(child, childLeft, childTop,
                    childLeft + getDecoratedMeasuredWidth(child), childTop + getDecoratedMeasuredHeight(child));
            x += getDecoratedMeasuredWidth(child) + margins(child, true);
        }
    }

    private int margins(View child, boolean horizontal) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return horizontal ? params.leftMargin + params.rightMargin : params.topMargin + params.bottomMargin;
    }

    private int maxScrollOffset() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(-scrollOffset, Math.min(dy, maxScrollOffset() - scrollOffset));
        scrollOffset += scrolled;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }
}
