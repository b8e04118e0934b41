// Stand-in for ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator (served only as an AndroidX build, which does
// not load beside the support RecyclerView). Draws one dot for each item of the attached RecyclerView, the dot of the
// item nearest the list's centre in full white, the others half transparent.
package ru.tinkoff.scrollingpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingPagerIndicator extends View {

    private final float dotRadius;
    private final float dotSpacing;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<?> adapter;
    private int currentPosition = 0;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateCurrentPosition();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs reach only the base View here, so the library's spi_ XML attributes (dot colours,
     * dot sizes, visible dot count) have no effect, unlike the library, which reads them.
     */
    public ScrollingPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Every dot, selected or not, gets this one radius and only its colour marks the selected
        // one, where the library sizes the selected dot by its own attribute.
        dotRadius = 3 * density;
        dotSpacing = 8 * density;
        dotPaint.setColor(0x80FFFFFF);
        selectedDotPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Attaching again (to the same or another list) first lets go of the list attached before.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.recyclerView = recyclerView;
        adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        recyclerView.addOnScrollListener(scrollListener);
        updateCurrentPosition();
        requestLayout();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void updateCurrentPosition() {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return;
        }
        float center = recyclerView.getWidth() / 2f;
        float nearest = Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            int position = recyclerView.getChildAdapterPosition(child);
            if (distance < nearest && position != RecyclerView.NO_POSITION) {
                nearest = distance;
                currentPosition = position;
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = itemCount();
        int width = getPaddingLeft() + getPaddingRight() + (count > 0 ? (int) Math.ceil((count - 1) * dotSpacing + 2 * dotRadius) : 0);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * dotRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemCount();
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * dotSpacing) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // One dot is drawn for every item, however many there are, in one fixed row, where the
        // library shows at most its visible dot count and scrolls them.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * dotSpacing, centerY, dotRadius, i == currentPosition ? selectedDotPaint : dotPaint);
        }
    }
}
