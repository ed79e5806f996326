/*
 * A stand-in for HtmlTextView of the html-textview library (org.sufficientlysecure), which no
 * registry here serves. Written from its one caller, CarsFontHtmlTextView: the three view
 * constructors and an overridable setHtml(String).
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows HTML as styled text (the framework's Html), with links that open on a tap.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context) {
        super(context);
    }

    /**
     * Shows the HTML as styled text; &lt;ul&gt;/&lt;li&gt; items get BulletSpans (API 24 and up),
     * &lt;a href&gt; links are followed on a tap.
     */
    @SuppressWarnings("deprecation")
    public void setHtml(@NonNull String html) {
        // Below API 24 lists get no bullets here, while the library's tag handler adds them.
        setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
