package org.fenlador.carguide.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;

import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Extends HtmlTextView from https://github.com/SufficientlySecure/html-textview
 * Supports bullet points and custom fonts.
 * To use, simply define your text with <ul> and bullet-points will indent, and possibly need font padding set to false
 */

public class CarsFontHtmlTextView extends HtmlTextView {
    public CarsFontHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface(context, attrs);
    }

    public CarsFontHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context, attrs);
    }

    public CarsFontHtmlTextView(Context context) {
        super(context);
    }

    private void initTypeface(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        Typeface typeface = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
                R.styleable.CarsFontTextView, R.styleable.CarsFontTextView_cftv_typeface);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public void setCustomTypeface(Typeface typeface) {
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public void setHtml(@NonNull String html) {
        super.setHtml(html);

        // Copy the rendered text into a mutable SpannableString so its spans can be replaced.
        SpannableString contents = SpannableString.valueOf(getText());

        final int bulletSpanLeadingMargin = getContext().getResources()
                .getDimensionPixelSize(R.dimen.cars_leading_margin_for_bullet_spans);

        //Adjust padding to bullet points
        for (BulletSpan span : contents.getSpans(0, contents.length(), BulletSpan.class)) {
            // Every bullet gets the same leading gap from the dimension resource rather than the
            // library default.
            BulletSpan newBulletSpan = new BulletSpan(bulletSpanLeadingMargin);

            int start = contents.getSpanStart(span);
            int end = contents.getSpanEnd(span);
            int flags = contents.getSpanFlags(span);

            //Find another leading margin in our matched regions of bullet point
            //and adjust if it isn't another bullet point
            for (LeadingMarginSpan marginSpan : contents.getSpans(start, end, LeadingMarginSpan.class)) {
                if(!(marginSpan instanceof  BulletSpan)) {
                    int marginStart = contents.getSpanStart(marginSpan);
                    int marginEnd = contents.getSpanEnd(marginSpan);
                    int marginFlags = contents.getSpanFlags(marginSpan);

                    LeadingMarginSpan newMarginSpan;

                    //Use the standard leading margin if the span starts with the bullet point,
                    //otherwise double it
                    if(marginStart == start ) {
                        newMarginSpan = new LeadingMarginSpan.Standard(bulletSpanLeadingMargin);
                    } else {
                        newMarginSpan = new LeadingMarginSpan.Standard(bulletSpanLeadingMargin*2);
                    }

                    // Spans are immutable, so each is removed and a new one is set on the same
                    // range with the same flags.
                    contents.removeSpan(marginSpan);
                    contents.setSpan(newMarginSpan, marginStart, marginEnd, marginFlags);
                }
            }

            contents.removeSpan(span);
            contents.setSpan(newBulletSpan, start, end, flags);
        }

        // Without calling setText again, the adjusted spans would not show.
        setText(contents);
    }
}
