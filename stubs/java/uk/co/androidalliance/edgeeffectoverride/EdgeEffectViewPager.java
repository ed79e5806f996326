/*
 * A stand-in for EdgeEffectViewPager of the EdgeEffectOverride library
 * (uk.co.androidalliance.edgeeffectoverride), which no registry here serves. Written from its one
 * caller, FullScreenGalleryActivity, which inflates it from a layout: a support ViewPager with
 * setEdgeEffectColor(int).
 */
package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

public class EdgeEffectViewPager extends ViewPager {
    private static final String TAG = "EdgeEffectViewPager";

    public EdgeEffectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints the glow drawn at both ends when the pages are pulled past the first or last one.
     * The support ViewPager keeps its two EdgeEffectCompat objects in private fields, each of
     * which wraps a framework EdgeEffect; both are reached by reflection. EdgeEffect.setColor
     * exists from API 21; below that the glow keeps the platform colour.
     */
    public void setEdgeEffectColor(int color) {
        // Below API 21 the colour is ignored here, while the library draws its own coloured glow
        // on older APIs too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            Field wrapped = EdgeEffectCompat.class.getDeclaredField("mEdgeEffect");
            wrapped.setAccessible(true);
            for (String name : new String[] {"mLeftEdge", "mRightEdge"}) {
                Field edgeField = ViewPager.class.getDeclaredField(name);
                edgeField.setAccessible(true);
                Object edge = wrapped.get(edgeField.get(this));
                if (edge instanceof EdgeEffect) {
                    ((EdgeEffect) edge).setColor(color);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w(TAG, "Edge glow colour not set", e);
        }
    }
}
