package org.fenlador.carguide.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a section header pinned over its top. A {@link PinnedHeaderAdapter} decides
 * per first visible position whether the header shows and when the next section pushes it up;
 * the adapter, as scroll listener, calls {@link #configureHeaderView(int)}.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Fully opaque. The alpha passed to the adapter falls from here toward 0 as the header is
     * pushed out.
     */
    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        // The header is not a child of the list: it is measured, laid out and drawn here.
        mHeaderView = view;
        // The header is measured in onMeasure and placed in onLayout, so a new header needs a
        // layout pass.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter turns pinning off, and configureHeaderView returns at once.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // measureChild reads the header's LayoutParams, so the header must have some, for
            // instance by being inflated with a parent.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Placed at the top first; configureHeaderView then moves it for the current scroll
            // position.
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Shows, hides or moves the pinned header for the given first visible position.
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }

        int y = 0;
        int alpha = MAX_ALPHA;
        switch (mAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderView.setVisibility(View.GONE);
                return;

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                // The first row is the last of its section: once its bottom rises above the
                // header's bottom, the header moves up with it.
                View firstView = getChildAt(0);
                int headerHeight = mHeaderView.getHeight();
                // firstView is null while the list has no rows, and the header then stays at 0.
                if (firstView != null && firstView.getBottom() < headerHeight) {
                    // Example: a header 40 px high and a first row ending at 30 give y = -10 and
                    // alpha = 255 * 30 / 40 = 191.
                    y = firstView.getBottom() - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                }
                break;

            default:
                break;
        }

        mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
        // Moved only when its top changes, keeping the size from the last layout, so an unchanged
        // header is not laid out again on every scroll.
        if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderView.getWidth(), y + mHeaderView.getHeight());
        }
        mHeaderView.setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE) {
            // Drawn after the rows so that it covers them. drawChild works even though the header
            // is not a child.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
