package org.fenlador.carguide.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

/**
 * Swipe refresh layout whose horizontal offset can be animated as a fraction of its own width.
 */
public class CarsAnimatedSwipeRefreshLayout extends SwipeRefreshLayout {

    private float mXFraction = 1;

    public CarsAnimatedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CarsAnimatedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getXFraction() {
        return mXFraction;
    }

    /**
     * Fraction 1 shifts the view one full width to the right, so a 400px wide view moves 400px; 0
     * leaves it in place.
     */
    public void setXFraction(float fraction) {
        this.mXFraction = fraction;

        // Until layout has run the width is zero, so the translation is deferred and recomputed
        // before the next draw.
        if (getWidth() == 0) {
            /*
             * The width has not yet been determined so we can't calculate
             * the absolute X distance we should translate. The layout
             * probably hasn't occurred yet.
             * Add a pre draw listener and try again later.
             */
            getViewTreeObserver().addOnPreDrawListener(mOnXFractionPreDrawListener);
        } else {
            setTranslationX(getWidth() * fraction);
        }
    }

    private ViewTreeObserver.OnPreDrawListener mOnXFractionPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removing the listener first makes the retry run once; if width is still zero,
            // setXFraction registers it again.
            getViewTreeObserver().removeOnPreDrawListener(this);
            setXFraction(mXFraction);
            return true;
        }
    };
}
