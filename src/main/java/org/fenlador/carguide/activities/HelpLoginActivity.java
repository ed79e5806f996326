/*
 * Login help screen offering a phone link, an email link and two sign-in buttons that just leave
 * this screen. Clicks on all four views go through onClick, which builds a URI for either link and
 * hands it to openLink, while both sign-in buttons fall back to onBackPressed and its exit
 * animation.
 */
package org.fenlador.carguide.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;

public class HelpLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHomeAsUpEnabled = true;
        mMenuEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_login);

        setActionBarTitle(R.string.title_help_login);
        // Phone
        findViewById(R.id.help_phone_link).setOnClickListener(this);
        // Email
        findViewById(R.id.help_email_link).setOnClickListener(this);
        // Sign in button
        findViewById(R.id.help_wb_signin).setOnClickListener(this);
        // Username/Password signin button
        findViewById(R.id.help_pws_signin).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.trackLoginHelpViewed();
        SiteCatalystHelper.trackLoginHelpViewed();
    }

    public void openLink(Uri uri) {
        String scheme = uri.getScheme();
        // Only http, https and tel URIs start an ACTION_VIEW intent; a link with any other scheme,
        // including the email link if its value uses one, does nothing.
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("tel")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_phone_link:
                openLink(Uri.parse("tel:" + getString(R.string.cars_login_help_phone_link)));
                break;
            case R.id.help_email_link:
                openLink(Uri.parse(CarConstants.getInstance().getEmailUsLink()));
                break;
            case R.id.help_wb_signin:
            // Both sign-in buttons share one path, leaving through onBackPressed so the same exit
            // animation plays as for the back key.
            case R.id.help_pws_signin:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the fade-in and slide-out replace the default
        // transition of the finishing activity.
        overridePendingTransition(android.R.anim.fade_in, R.anim.top_slide_out);
    }
}
