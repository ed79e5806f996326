package org.fenlador.carguide.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Loads typefaces from assets, keyed by asset path, so each font file is loaded once per process
 * and the same Typeface is reused.
 */
public class CarTypefaces {

    public static final String TAG = "CarTypefaces";

    private static final ConcurrentMap<String, Typeface> CACHE
            = new ConcurrentHashMap<String, Typeface>();

    private static Typeface saveTypefaceFromAssets(Context context, String assetsPath) {
        if (assetsPath == null || assetsPath.isEmpty()) {
            return null;
        }

        // Fast path; a hit needs no lock because the map is concurrent.
        if (CACHE.containsKey(assetsPath)) { // No need to synchronize
            return CACHE.get(assetsPath);
        }

        if (!CACHE.containsKey(assetsPath)) {
            // Avoiding creating more than one typeface
            synchronized (CACHE) {
                // Checked again under the lock, since another thread may have loaded the same path
                // while this one waited.
                if (!CACHE.containsKey(assetsPath)) {
                    try {
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), assetsPath);
                        if (tf != null) {
                            // A failed load is not cached, so the next call for that path tries
                            // again and returns null meanwhile.
                            CACHE.put(assetsPath, tf);
                        }
                    } catch (Exception e) {
                        CarLog.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return CACHE.get(assetsPath);
    }

    /**
     * Reads an assets font path from a styled attribute and loads the typeface.
     *
     * @param context             to use to load the file
     * @param attrs               attribute set holding the font path
     * @param styleableAttributes the styleable attributes to obtain
     * @param styleableIndex      index of the font path attribute
     * @return A {@link Typeface} object to use
     */
    public static Typeface getTypefaceByAssetsPath(Context context, AttributeSet attrs,
                                            int[] styleableAttributes, int styleableIndex) {
        Typeface typeface = null;
        // The TypedArray is recycled only when not null; anything thrown before recycle leaves it
        // unrecycled.
        final TypedArray themedAttributes = context.obtainStyledAttributes(attrs, styleableAttributes);

        if (themedAttributes != null) {
            // Returns null when the attribute is unset, which makes the method return a null
            // typeface.
            final String assetsPath = themedAttributes.getString(styleableIndex);

            typeface = saveTypefaceFromAssets(context, assetsPath);

            themedAttributes.recycle();
        }

        return typeface;
    }

    public static Typeface getTypefaceByAssetsPath(Context context, int assetsPathResId) {
        // Throws if the resource id is unknown; an empty string gives a null typeface.
        final String assetsPath = context.getString(assetsPathResId);
        return saveTypefaceFromAssets(context, assetsPath);
    }

    public static Typeface getTypefaceByAssetsPath(Context context, String assetsPath) {
        if (assetsPath == null || assetsPath.isEmpty()) {
            return null;
        }
        return saveTypefaceFromAssets(context, assetsPath);
    }

}
