package org.fenlador.carguide.activities;

import android.os.Bundle;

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
        mHomeAsUpEnabled = true;
        mMenuEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_buy_inter);

        setActionBarTitle(R.string.nav_build_and_buy);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.trackBuildAndBuyInterstitialPageViewed();
        SiteCatalystHelper.trackBuildAndBuyInterPageViewed();
    }
}
