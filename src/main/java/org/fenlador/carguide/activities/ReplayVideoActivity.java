/*
 * Shows a screen after a video ends, with three choices: play the next video, replay the previous
 * one, or close. Each video kind is named by a REPLAY_ACTIVITY value passed as an intent extra.
 * launchActivity turns that value into the matching player screen, or into a download confirmation
 * when the 360 video file cannot be read.
 */
package org.fenlador.carguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.Locale;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CarsFontTextView;

public class ReplayVideoActivity extends BaseActivity {

    public enum REPLAY_ACTIVITY {
        ACTIVITY_HWT_VIDEO,
        ACTIVITY_360_VIDEO
    }

    public static final String KEY_NEXT_ACTIVITY = "nextActivityIntent";
    public static final String KEY_PREVIOUS_ACTIVITY = "previousActivityIntent";
    public static final String KEY_NEXT_VIDEO_TITLE = "nextVideoTitle";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so both values are already in place when the base onCreate
        // runs.
        mMenuEnabled = false;
        mHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_replay_video);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        final String nextVideoTitle = getIntent().getStringExtra(KEY_NEXT_VIDEO_TITLE);
        final REPLAY_ACTIVITY nextActivity = (REPLAY_ACTIVITY) getIntent().getSerializableExtra(KEY_NEXT_ACTIVITY);
        final REPLAY_ACTIVITY previousActivity = (REPLAY_ACTIVITY) getIntent().getSerializableExtra(KEY_PREVIOUS_ACTIVITY);

        // Without a next target there is nothing to offer, so the screen closes; a missing
        // previous target is handled later, on click.
        if (nextActivity == null) {
            finish();
            return;
        }

        CarsFontTextView txtNextText = (CarsFontTextView) findViewById(R.id.text_next);

        // A missing title shows as "Next: ...".
        txtNextText.setText(String.format(Locale.US, "Next: %s", (nextVideoTitle == null ? "..." : nextVideoTitle)));
        txtNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(nextActivity);
            }
        });

        // Tapping the replay area starts the previous video again; if there is none,
        // launchActivity closes this screen.
        findViewById(R.id.linear_replay_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(previousActivity);
            }
        });

        findViewById(R.id.image_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Opens the screen for the given video kind; this screen stays open underneath it. A null kind
     * closes this screen instead.
     */
    private void launchActivity(REPLAY_ACTIVITY activityType) {
        if (activityType == null) {
            finish();
            return;
        }

        switch (activityType) {

            case ACTIVITY_HWT_VIDEO:
                CarUtils.findAndPlayHWTVideo(this);
                break;
            case ACTIVITY_360_VIDEO:

                File vr_video_file = new File(CarConstants.VR_VIDEO_FOLDER, CarConstants.getInstance().getVrVideoName());

                // A file that is missing or unreadable leads to the download confirmation rather
                // than the player.
                if (!vr_video_file.exists() || !vr_video_file.canRead()) {
                    startActivity(new Intent(this, VRVideoDownloadConfirmActivity.class));
                } else {
                    startActivity(new Intent(this, VRVideoPlayerActivity.class));
                }

                break;
        }

    }

}
