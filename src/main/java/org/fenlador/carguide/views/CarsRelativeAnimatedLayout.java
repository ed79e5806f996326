/*
 * RelativeLayout that can be shifted horizontally by a fraction of its own width. Before layout,
 * when the width is still 0, the shift is deferred until just before the next draw.
 */
package org.fenlador.carguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class CarsRelativeAnimatedLayout extends RelativeLayout {

    private float mXFraction = 1;

    public CarsRelativeAnimatedLayout(Context context) {
        super(context);
    }

    public CarsRelativeAnimatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarsRelativeAnimatedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        return mXFraction;
    }

    public void setXFraction(float fraction) {
        this.mXFraction = fraction;

        if (getWidth() == 0) {
            // Width not known yet; retry before the next draw
            getViewTreeObserver().addOnPreDrawListener(mOnXFractionPreDrawListener);
        } else {
            // For example, a width of 400 px and a fraction of 0.5 give a 200 px shift.
            setTranslationX(getWidth() * fraction);
        }
    }

    private ViewTreeObserver.OnPreDrawListener mOnXFractionPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The listener removes itself before retrying, so it runs once. If the width is still
            // 0, setXFraction registers it again.
            getViewTreeObserver().removeOnPreDrawListener(this);
            setXFraction(mXFraction);
            return true;
        }
    };
}
