package org.fenlador.carguide.activities;

import android.os.Bundle;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.views.CarScrollView;

/**
 * A screen whose content scrolls in a CarScrollView with the id that the subclass gives; the
 * scroll position survives recreation.
 */
public abstract class BaseScrollActivity extends BaseLoginCheckActivity implements CarScrollView.OnScrollListener {

    private static final String KEY_SCROLL_Y = CarConstants.PACKAGE_NAME + ".scroll_y";

    private CarScrollView mCarScrollView;

    public abstract int getCarScrollContentId();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The new content may hold a different scroll view, so the next use looks it up again.
        mCarScrollView = null;
    }

    /**
     * Looked up on first use after each setContentView; null when the content has none.
     */
    public CarScrollView getCarScrollView() {
        if (mCarScrollView == null) {
            // Stays null when the content has none, and is looked up again on every call.
            mCarScrollView = (CarScrollView) findViewById(getCarScrollContentId());
        }
        return mCarScrollView;
    }

    public int getCurrentScroll() {
        return getCarScrollView() != null ? getCarScrollView().getScrollY() : 0;
    }

    public void scrollY(int y) {
        if (getCarScrollView() != null) {
            getCarScrollView().scrollTo(0, y);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 0 when the content has no scroll view.
        outState.putInt(KEY_SCROLL_Y, getCurrentScroll());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int y = savedInstanceState.getInt(KEY_SCROLL_Y, 0);
        // Without a scroll view, the saved position is dropped.
        if (getCarScrollView() != null) {
            // after the restored content has been laid out
            getCarScrollView().post(new Runnable() {
                @Override
                public void run() {
                    scrollY(y);
                }
            });
        }
    }
}
