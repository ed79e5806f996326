package org.fenlador.carguide.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Gallery pager. Its page listeners ({@link OnPageChangeListener}) are set with
 * setOnPageChangeListener; fake drags and the adapter calls are the ViewPager's own.
 */
public class VelocityViewPager extends ViewPager {

    /**
     * Page change callbacks of this pager.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public VelocityViewPager(Context context) {
        super(context);
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ignoreEndOfList true to show no edge glow when the first or last page is dragged
     *                        further
     */
    public void setIgnoreEndOfList(boolean ignoreEndOfList) {
        // IF_CONTENT_SCROLLS shows the glow only when the adapter has more than one page. Passing
        // false sets this mode, not whatever mode was in use before.
        setOverScrollMode(ignoreEndOfList ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
    }
}
