/*
 * An abstract activity that reads a title resource id and a URL from its launch intent extras, and
 * finishes at once if the extras are missing or empty or the URL is null or empty. Otherwise it
 * inflates a layout holding one WebView and hands off to prepare(), which starts the load, enables
 * JavaScript and installs a client whose page callbacks drive the base class's waiting hooks and
 * show its error dialog on a failed load. Cancelling that error dialog goes through onBackPressed,
 * which also stops any load in progress.
 */
package org.fenlador.carguide.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewActivity extends BaseActivity {
    public static final String KEY_ACTIVITY_TITLE_RESOURCE_ID = CarConstants.PACKAGE_NAME + ".title_id";
    public static final String KEY_WEB_URL_STRING = CarConstants.PACKAGE_NAME + ".web_view_url";

    private WebView mWebView;
    private String mUrlString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no URL to show, so the screen closes before any layout is set
        // and mWebView stays null.
        if (extras == null || extras.isEmpty()) {
            finish();
            return;
        }

        // A missing title id falls back to 0, which is passed to setActionBarTitle unchanged.
        setActionBarTitle(extras.getInt(KEY_ACTIVITY_TITLE_RESOURCE_ID, 0));
        mUrlString = extras.getString(KEY_WEB_URL_STRING);

        if (mUrlString == null || mUrlString.isEmpty()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_web_view);
        mWebView = (WebView) findViewById(R.id.web_content_view);

        prepare();
    }

    public WebView getWebView() {
        return mWebView;
    }

    public String getUrlString() {
        return mUrlString;
    }

    /**
     * Called once from onCreate, after mWebView is found; an override that does not call super
     * takes over the load, the JavaScript setting and the client.
     */
    protected void prepare() {
        mWebView.loadUrl(mUrlString);
        mWebView.getSettings().setJavaScriptEnabled(true);
        attachWebViewClient();
    }

    protected void attachWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // onPageStarted can fire again for later pages, so waitForMePlease is called only
                // when isWaitingForSomeone reports false.
                if (!isWaitingForSomeone())
                    waitForMePlease();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                imHereAndWeCanProceed();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The error path calls the same hook as a finished page before it shows the
                // message.
                imHereAndWeCanProceed();

                getErrorDialog().setMessage(getString(R.string.message_cant_load_web_page));
                getErrorDialog().show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mWebView.stopLoading();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Only cancelling the error dialog leaves the screen; cancelling any other dialog does
        // not.
        if (dialog.equals(getErrorDialog()))
            onBackPressed();
    }
}
