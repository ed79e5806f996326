package org.fenlador.carguide.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed from code or from a
 * tab indicator.
 */
public class CarsViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public CarsViewPager(Context context) {
        super(context);
    }

    public CarsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, not intercepting leaves touches to the page's own children, so taps
        // inside a page still work.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so no drag starts.
        return mPagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }
}
