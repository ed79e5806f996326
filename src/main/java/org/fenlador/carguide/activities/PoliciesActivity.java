/*
 * Gives policy web pages their own WebView handling: a progress state that follows page loading, a
 * fitted layout once a page has loaded, an error dialog on load failures and external handling of
 * every link. Policy screens such as PrivacyPolicyActivity take this handling by extending it.
 */
package org.fenlador.carguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenlador.carguide.R;

/**
 * Web page screen for policy documents: it scales the page to the screen width, shifts the logo,
 * and opens every link outside the app.
 */
public abstract class PoliciesActivity extends WebViewActivity {

    /**
     * Installs a client whose callbacks run waitForMePlease on page start and
     * imHereAndWeCanProceed on finish or error.
     */
    @Override
    protected void attachWebViewClient() {
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Calls waitForMePlease only when isWaitingForSomeone reports false, so repeated
                // page starts do not call it twice.
                if (!isWaitingForSomeone()) {
                    waitForMePlease();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The scale and the logo margin are set by script only after loading, when the
                // page's body and header exist.
                addLittleScale();
                addMarginForLogo(webView);
                imHereAndWeCanProceed();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

                // Ends the waiting state before the dialog shows, so the dialog is not left behind
                // a pending progress state.
                imHereAndWeCanProceed();
                getErrorDialog().setMessage(getString(R.string.message_cant_load_web_page));
                getErrorDialog().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Uri.parse(url).getScheme() == null) {
                    url = "http://" + url;
                }

                // Links open outside the app: a link without a scheme as a web address
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                // Returning true keeps the WebView from loading the link itself.
                return true;
            }


            private void addLittleScale() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Turns pixels into density-independent units, truncated to an int, and leaves a
                // 10-unit margin. For example, 1080 px at density 3.0 gives 360, then 350. A body
                // 700 wide then gets zoom 350 / 700 = 0.5.
                metrics.widthPixels /= metrics.density;
                metrics.widthPixels -= 10;

                getWebView().loadUrl("javascript:" + "var scale = " + metrics.widthPixels + " / document.body.scrollWidth; " +
                        "document.body.style.zoom = scale;");

            }

            private void addMarginForLogo(WebView view) {
                // Moves the first element with class "logo-header" 20px down and 10px right.
                String java_script = "javascript:(function() {var imageElement = document.getElementsByClassName(\"logo-header\");imageElement[0].style.marginTop=\"20px\";imageElement[0].style.marginLeft=\"10px\";})()";
                try {
                    view.loadUrl(java_script);
                } catch (RuntimeException e) {
                }
            }
        };

        getWebView().setWebViewClient(webViewClient);

    }

}
