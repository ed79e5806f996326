package org.fenlador.carguide.activities;

import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.BuyingGuide;
import org.fenlador.carguide.utils.CarLog;
import org.fenlador.carguide.views.CarsFontHtmlTextView;

/**
 * One buying guide: its title in the action bar, its hero image and its text, read from the HTML
 * asset the guide names.
 */
public class BuyingGuideDetailsActivity extends BaseActivity {

    private static final String TAG = BuyingGuideDetailsActivity.class.getSimpleName();

    public static final String KEY_BUYING_GUIDE = CarConstants.PACKAGE_NAME + ".buying_guide";

    private BuyingGuide mBuyingGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = false;
        mHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);

        // The intent must carry the guide, as every step below and onStart read it.
        mBuyingGuide = (BuyingGuide) getIntent().getSerializableExtra(KEY_BUYING_GUIDE);
        setContentView(R.layout.activity_buying_guide_details);
        setActionBarTitle(mBuyingGuide.getGuideTitle());

        ImageView hero = (ImageView) findViewById(R.id.image_guide_hero);
        // A resource id of 0 means the guide has no hero image, so the layout's own image stays.
        if (mBuyingGuide.getHeroImageResourceID() != 0) {
            hero.setImageResource(mBuyingGuide.getHeroImageResourceID());
        }
        ((CarsFontHtmlTextView) findViewById(R.id.text_html_guide)).setHtml(readAsset(mBuyingGuide.getHtml()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracked on every start, including each return to this screen.
        FlurryHelper.trackBuyingGuide(mBuyingGuide.getGuideTitle());
        SiteCatalystHelper.trackConcreteBuyingGuide(mBuyingGuide.getSiteCatalystStateName());
    }

    /**
     * Reads the whole asset as UTF-8 text. A missing or unreadable asset is logged and gives an
     * empty string, so the page shows no text. closeQuietly also covers input still being null
     * when open throws.
     */
    private String readAsset(String path) {
        InputStream input = null;
        try {
            input = getAssets().open(path);
            return IOUtils.toString(input, "UTF-8");
        } catch (IOException e) {
            CarLog.e(TAG, "No guide at " + path, e);
            return "";
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
