/*
 * Text span that applies a given typeface both when text is measured and when it is drawn, so
 * layout width matches the drawn glyphs; a null typeface leaves the paint as it was.
 */
package org.fenlador.carguide.objects;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface mTypeface = null;

    public CustomTypefaceSpan(Typeface typeFace){
        mTypeface = typeFace;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if(mTypeface != null){
            paint.setTypeface(mTypeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if(mTypeface != null){
            paint.setTypeface(mTypeface);
        }
    }

}
