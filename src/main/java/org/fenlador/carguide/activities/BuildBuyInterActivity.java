package org.fenlador.carguide.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;

/**
 * The page shown before the Build and Buy service, for users with a valid CR login (its callers
 * check it).
 */
public class BuildBuyInterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they already hold when the base class's onCreate runs.
        mHomeAsUpEnabled = true;
        mMenuEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_buy_inter);

        setActionBarTitle(R.string.nav_build_and_buy);

        findViewById(R.id.button_build_buy_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.trackBuildAndBuyLaunched();
                SiteCatalystHelper.trackBuildAndBuyLaunched();
                // The link opens in whatever app handles ACTION_VIEW for it, outside this app.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(CarConstants.getInstance().getBuildAndBuyLink())));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracked on every start, so coming back from the link counts as another view.
        FlurryHelper.trackBuildAndBuyInterstitialPageViewed();
        SiteCatalystHelper.trackBuildAndBuyInterPageViewed();
    }
}
