package org.fenlador.carguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ScrollView implementation which notifies registered scroll listeners
 */
public class CarScrollView extends ScrollView {

    /**
     * Scroll Listener
     */
    public interface OnScrollListener {

        /**
         * Callback method to be invoked when the scroll position of the view has changed.
         *
         * @param view The scrolled view.
         * @param l The current scroll X position.
         * @param t The current scroll Y position.
         * @param oldl Previous scroll X position.
         * @param oldt Previous scroll Y position.
         */
        void onScroll(ScrollView view, int l, int t, int oldl, int oldt);

    }

    /**
     * Stores all scroll listeners
     */
    private CopyOnWriteArrayList<OnScrollListener> mOnScrollListeners = new CopyOnWriteArrayList<OnScrollListener>();

    public CarScrollView(Context context) {
        this(context, null);
    }

    public CarScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The copy-on-write list lets a listener add or remove listeners during this callback
        // without a concurrent modification error.
        for (OnScrollListener onScrollListener : mOnScrollListeners) {
            onScrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    /**
     * Adds scroll listener. If listener previously added to the list, then this listener will be updated (will be
     * removed and added again).
     *
     * @param onScrollListener Scroll listener
     */
    public void addOnScrollListener(OnScrollListener onScrollListener) {
        // Removing first keeps each listener registered once and moves it to the end of the notify
        // order.
        removeOnScrollListener(onScrollListener);
        mOnScrollListeners.add(onScrollListener);
    }

    /**
     * Removes Scroll listener
     * @param onScrollListener Scroll listener
     */
    public void removeOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListeners.remove(onScrollListener);
    }
}
