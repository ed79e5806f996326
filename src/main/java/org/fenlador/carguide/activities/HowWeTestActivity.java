/*
 * Screen that plays the standard test video and, unless the 360 video feature is hidden, offers
 * the 360 video through the VR download confirmation. Both play buttons are wired only if the
 * layout contains them, and page views are tracked on every onStart.
 */
package org.fenlador.carguide.activities;

import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.utils.CarUtils;

public class HowWeTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = true;
        mHomeAsUpEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_we_test);
        setActionBarTitle(R.string.title_activity_how_we_test);

        // Play standard HWT video
        View playStandard = findViewById(R.id.image_play_standard);
        if (playStandard != null) {
            playStandard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarUtils.findAndPlayHWTVideo(HowWeTestActivity.this);
                }
            });
        }

        // 360 container
        if (CarBuyerApplication.hide360Video()) {
            View video360Container = findViewById(R.id.relative_360_video_container);
            if (video360Container != null) {
                video360Container.setVisibility(View.GONE);
            }
        } else {
            // Play 360 HWT video
            View play360 = findViewById(R.id.image_play_360);
            if (play360 != null) {
                play360.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CarActivitiesUtils.goVrVideoDownloadConfirmation(HowWeTestActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracked in onStart rather than onCreate, so each return to the screen counts as a view.
        FlurryHelper.trackHWTPageViewed();
        SiteCatalystHelper.trackHWTPageViewed();
    }

}
