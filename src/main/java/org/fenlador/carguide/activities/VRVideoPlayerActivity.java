package org.fenlador.carguide.activities;

import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.File;
import java.io.IOException;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.utils.CarLog;
import org.fenlador.carguide.views.CarsFontTextView;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The activity is its own seek bar listener, so it can tell user drags, which seek the video, from
 * progress it sets on each frame.
 */
public class VRVideoPlayerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "VRVideoPlayerActivity";
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";
    private static final String STATE_IS_PAUSED = "isPaused";
    private static final String STATE_IS_PLAYBACK_TRACKED = "playbackTracked";
    private static final String STATE_IS_CARDBOARD_MODE_ON = "cardboardModeOn";
    private static final String STATE_IS_CARDBOARD_MODE_TRACKED = "cardboardModeTracked";
    private static final String STATE_IS_SIMPLE_MODE_TRACKED = "simpleModeTracked";

    /**
     * Milliseconds that restartHideTimer waits before the hide runnable runs.
     */
    private static final int DELAY_HIDE_CONTROLS = 2000; // 2sec

    private CarsFontTextView mCurrentTimeText;
    private CarsFontTextView mTotalTimeText;
    private SeekBar mSeekBar;
    private RelativeLayout mSeekBarContainer;
    private ImageButton mPlayPauseButton;
    private ImageButton mBackButton;
    private ImageButton mTheirCardboardButton;
    private RelativeLayout mRotateContainer;
    /**
     * Degrees subtracted from each sensor reading in enableRotation, so one pair of ranges works
     * for both display rotations; updateRotationOffset sets it to 90 or 0.
     */
    private int mRotationOffset = 0;

    private VrVideoView mVrVideoView;
    private boolean isPaused = false;
    private boolean isCardboardModeOn = false;
    /**
     * Cleared in onStart and set by onLoadSuccess once the play event is reported; mode switches
     * are reported only while it is true.
     */
    private boolean isPlayEventTracked = false;
    /**
     * This flag and the next alternate, so each cardboard/simple transition is reported once and
     * not again on later layout passes.
     */
    private boolean isSimpleModeTracked = false;
    private boolean isCardboardModeTracked = false;

    private OrientationEventListener mOrientationEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mHomeAsUpEnabled = true;
        mMenuEnabled = false;

        super.onCreate(savedInstanceState);

        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_360vr_player);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The order matters: setupControls assigns mVrVideoView and mSeekBarContainer, which
        // replaceTheirCardboardButton and loadVideo both read.
        setupControls(); // set listeners and initial values
        replaceTheirCardboardButton(); // hide, move or replace their cardboard button and adjust controls layout
        loadVideo(); // load video source file
    }

    private void setupControls() {

        mSeekBarContainer = (RelativeLayout) findViewById(R.id.vr_relative_seekbar_container);
        mCurrentTimeText = (CarsFontTextView) mSeekBarContainer.findViewById(R.id.vr_text_current_time);
        mTotalTimeText = (CarsFontTextView) mSeekBarContainer.findViewById(R.id.vr_text_total_time);
        mSeekBar = (SeekBar) mSeekBarContainer.findViewById(R.id.vr_video_seekbar);
        // Drags come back to onProgressChanged and the tracking-touch methods at the end of this
        // class.
        mSeekBar.setOnSeekBarChangeListener(this);

        mPlayPauseButton = (ImageButton) findViewById(R.id.vr_image_btn_play_pause);
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer restarts before the toggle, so the controls stay up for another two
                // seconds after each tap.
                restartHideTimer();
                togglePlayPause();
            }
        });

        mBackButton = (ImageButton) findViewById(R.id.vr_image_btn_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mVrVideoView = (VrVideoView) findViewById(R.id.vr_video_view);
        mVrVideoView.setInfoButtonEnabled(false);
        mVrVideoView.setFullscreenButtonEnabled(false);
        // mVrVideoEventListener is a field initializer, so it is already set when onCreate runs.
        mVrVideoView.setEventListener(mVrVideoEventListener);

        if (mVrVideoView.getViewTreeObserver().isAlive()) {
            mVrVideoView.getViewTreeObserver().addOnGlobalLayoutListener(mVRVideoViewOnGlobalLayoutListener);
        }
    }

    /*
     * Hide, move or hide/copy their cardboard button and adjust controls layout
     */
    private void replaceTheirCardboardButton() {

        ImageButton ourButton = (ImageButton) findViewById(R.id.image_btn_cardboard);
        // This looks up the widget's own cardboard button inside the VrVideoView by its id; the
        // result is null when the widget has no such view.
        mTheirCardboardButton = (ImageButton) mVrVideoView.findViewById(R.id.vr_mode_button);

        if (mTheirCardboardButton == null) {
            // With no widget button, our button is made invisible and unclickable, and padding is
            // added on the right of the seek bar container.
            int padding = getResources().getDimensionPixelSize(R.dimen.vr_seekbar_additional_padding);
            mSeekBarContainer.setPadding(0, 0, padding, 0);
            ourButton.setVisibility(View.INVISIBLE);
            ourButton.setClickable(false);
        } else {
            ourButton.setVisibility(View.VISIBLE);
            ourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is forwarded to the widget's hidden button, so the widget's own
                    // cardboard switching runs.
                    mTheirCardboardButton.performClick();
                }
            });
            // Controls rotate only when a cardboard button exists; otherwise they keep their
            // layout rotation.
            enableRotation();
        }
    }

    /*
     * Simple orientation listener that turns the controls by 0/180 degrees for landscape / reverse landscape
     */
    private void enableRotation() {

        updateRotationOffset();
        mRotateContainer = (RelativeLayout) findViewById(R.id.relative_vr_controls_rotate_container);
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {

                // With the display at ROTATION_0 the offset is 90. A sensor reading of 0 becomes
                // -90, then 270, which is in 245..295, so the rotation is 0. A reading of 180
                // becomes 90, which is in 65..115, so the rotation is 180. Readings outside both
                // bands leave the rotation as it is.
                orientation = orientation - mRotationOffset;
                if (orientation < 0) {
                    orientation += 360;
                }
                if (orientation >= 245 && orientation <= 295) {
                    // setRotation is called only when the value differs, since sensor events
                    // arrive continuously.
                    if (mRotateContainer.getRotation() != 0) mRotateContainer.setRotation(0);
                } else if (orientation >= 65 && orientation <= 115) {
                    if (mRotateContainer.getRotation() != 180) mRotateContainer.setRotation(180);
                }
            }
        };
        // If the device can't detect orientation, the listener is never enabled and the controls
        // stay unrotated.
        if (mOrientationEventListener.canDetectOrientation()) mOrientationEventListener.enable();
    }

    private void updateRotationOffset() {

        // The display rotation is read once, when rotation is enabled; the offset is not
        // recomputed afterwards.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            mRotationOffset = 90;
        } else {
            mRotationOffset = 0;
        }
    }

    /*
     * Load Video from downloaded file
     */
    private void loadVideo() {
        // The path is the video folder constant plus the file name held by the CarConstants
        // singleton.
        File videoFile = new File(CarConstants.VR_VIDEO_FOLDER, CarConstants.getInstance().getVrVideoName());
        try {
            mVrVideoView.loadVideo(Uri.fromFile(videoFile));
        } catch (IOException e) {
            // On failure the user sees a toast, the error is logged and the activity closes after
            // the file is removed.
            Toast.makeText(this, "Error opening file.", Toast.LENGTH_SHORT).show();
            CarLog.e(TAG, "Could not open video: " + e);
            if (videoFile.exists()) videoFile.delete(); // remove the file that could not be opened
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Position and duration are longs in milliseconds; onRestoreInstanceState casts them to
        // int for the seek bar.
        outState.putLong(STATE_PROGRESS_TIME, mVrVideoView.getCurrentPosition());
        outState.putLong(STATE_VIDEO_DURATION, mVrVideoView.getDuration());
        outState.putBoolean(STATE_IS_PAUSED, isPaused);
        outState.putBoolean(STATE_IS_PLAYBACK_TRACKED, isPlayEventTracked);
        outState.putBoolean(STATE_IS_CARDBOARD_MODE_ON, isCardboardModeOn);
        outState.putBoolean(STATE_IS_CARDBOARD_MODE_TRACKED, isCardboardModeTracked);
        outState.putBoolean(STATE_IS_SIMPLE_MODE_TRACKED, isSimpleModeTracked);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        long progress = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        // The widget seeks to the saved position, and the seek bar is set from the saved values
        // rather than waiting for onLoadSuccess.
        mVrVideoView.seekTo(progress);

        long duration = savedInstanceState.getLong(STATE_VIDEO_DURATION);
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress((int) progress);

        isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
        // A restored pause also pauses the widget and shows the play icon, so the button matches
        // togglePlayPause's next action.
        if (isPaused) {
            mPlayPauseButton.setImageResource(R.drawable.icn_play_player_control);
            mVrVideoView.pauseVideo();
        }

        // Android calls onRestoreInstanceState after onStart, so this saved value overrides the
        // reset made in onStart when the activity is recreated. A missing key yields false.
        isPlayEventTracked = savedInstanceState.getBoolean(STATE_IS_PLAYBACK_TRACKED, false);
        isCardboardModeOn = savedInstanceState.getBoolean(STATE_IS_CARDBOARD_MODE_ON, false);
        isCardboardModeTracked = savedInstanceState.getBoolean(STATE_IS_CARDBOARD_MODE_TRACKED, false);
        isSimpleModeTracked = savedInstanceState.getBoolean(STATE_IS_SIMPLE_MODE_TRACKED, false);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Prevent the view from rendering continuously when in the background.
        mVrVideoView.pauseRendering();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Rendering resumes to match pauseRendering in onPause. The widget's cardboard button is
        // forced GONE here and on every frame, so only our replacement is visible.
        mVrVideoView.resumeRendering();
        if (mTheirCardboardButton != null) mTheirCardboardButton.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Cleared on every start; onLoadSuccess sets it again when it reports playback.
        isPlayEventTracked = false;
    }

    @Override
    protected void onDestroy() {

        // The teardown shuts down the widget, stops the orientation sensor if rotation was
        // enabled, and detaches the layout listener added in setupControls.
        mVrVideoView.shutdown();
        if (mOrientationEventListener != null) mOrientationEventListener.disable();
        // Before Jelly Bean only removeGlobalOnLayoutListener exists; removeOnGlobalLayoutListener
        // needs API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mVrVideoView.getViewTreeObserver().removeGlobalOnLayoutListener(mVRVideoViewOnGlobalLayoutListener);
        } else {
            mVrVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(mVRVideoViewOnGlobalLayoutListener);
        }
        super.onDestroy();
    }

    private ViewTreeObserver.OnGlobalLayoutListener mVRVideoViewOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // Runs on every layout pass. If the widget's inner view is missing from its hierarchy,
            // the widget is taken to be in cardboard mode.
            isCardboardModeOn = (mVrVideoView.findViewById(R.id.vrwidget_inner_view) == null); // check if cardboard is showing

            if (isPlayEventTracked) { // track switching to/from cardboard mode when play event is tracked only
                if (isCardboardModeOn) {
                    if (!isCardboardModeTracked) {
                        FlurryHelper.track360VideoSwitchedToCardboardMode();
                        SiteCatalystHelper.track360VideoSwitchedToCardboardMode();
                        isCardboardModeTracked = true;
                        isSimpleModeTracked = false;
                    }
                } else {
                    // Simple mode is reported only after a cardboard report. Starting in simple
                    // mode reports nothing; going to cardboard and back reports one cardboard
                    // event, then one simple event.
                    if (!isSimpleModeTracked && isCardboardModeTracked) {
                        FlurryHelper.track360VideoSwitchedToSimpleMode();
                        SiteCatalystHelper.track360VideoSwitchedToSimpleMode();
                        isCardboardModeTracked = false;
                        isSimpleModeTracked = true;
                    }
                }
            }
        }
    };


    /*
     * Listen to the important video events.
     */
    private VrVideoEventListener mVrVideoEventListener = new VrVideoEventListener() {

        /**
         * Called by video widget on the UI thread when it's done loading the video.
         */
        @Override
        public void onLoadSuccess() {
            // set seekbar max
            mSeekBar.setMax((int) mVrVideoView.getDuration());
            // After loading, the seek bar max is the duration in milliseconds, the texts are
            // filled in, and the hide timer starts, so the controls fade after two seconds.
            updateStatusTexts();
            restartHideTimer();

            if (!isPlayEventTracked) { // track play only once
                FlurryHelper.track360VideoPlayStarted();
                SiteCatalystHelper.track360VideoPlayStarted();
                isPlayEventTracked = true;
            }

            CarLog.i(TAG, "Successfully loaded video " + mVrVideoView.getDuration());
        }

        /**
         * Called by video widget on the UI thread on any asynchronous error.
         */
        @Override
        public void onLoadError(String errorMessage) {
            // Errors are only shown and logged; the activity stays open.
            Toast.makeText(VRVideoPlayerActivity.this, "Error loading video: " + errorMessage, Toast.LENGTH_LONG).show();
            CarLog.e(TAG, "Error loading video: " + errorMessage);
        }

        /**
         * Called by video widget when the video view is clicked.
         */
        @Override
        public void onClick() {

            if (mVrVideoView.findViewById(R.id.vrwidget_inner_view) == null) { // in cardboard mode a click toggles play/pause
                togglePlayPause();
            } else { // show/hide player controls
                // In the normal view a click shows the controls and restarts the hide countdown.
                showHideControls(true);
                restartHideTimer();
            }
        }


        /**
         * Update the UI every frame.
         */
        @Override
        public void onNewFrame() {

            // The widget's cardboard button is kept GONE, checking the visibility first to avoid
            // needless updates.
            if (mTheirCardboardButton != null && mTheirCardboardButton.getVisibility() != View.GONE) mTheirCardboardButton.setVisibility(View.GONE);
            // Progress set here reaches onProgressChanged with fromUser false, so it never
            // triggers a seek.
            mSeekBar.setProgress((int) mVrVideoView.getCurrentPosition());
            updateStatusTexts();
        }

        /**
         * Open the replay screen when the video ends.
         */
        @Override
        public void onCompletion() {

            // At the end of the video the replay screen opens, marked with this screen as the
            // previous one and the test video as the next; this activity is not finished here.
            Intent intent = new Intent(VRVideoPlayerActivity.this, ReplayVideoActivity.class);
            intent.putExtra(ReplayVideoActivity.KEY_NEXT_ACTIVITY, ReplayVideoActivity.REPLAY_ACTIVITY.ACTIVITY_HWT_VIDEO);
            intent.putExtra(ReplayVideoActivity.KEY_PREVIOUS_ACTIVITY, ReplayVideoActivity.REPLAY_ACTIVITY.ACTIVITY_360_VIDEO);
            intent.putExtra(ReplayVideoActivity.KEY_NEXT_VIDEO_TITLE, "How We Test");
            startActivity(intent);

        }
    };

    private void togglePlayPause() {

        if (isPaused) {
            mVrVideoView.playVideo();
            mPlayPauseButton.setImageResource(R.drawable.icn_pause_player_control);
        } else {
            mVrVideoView.pauseVideo();
            mPlayPauseButton.setImageResource(R.drawable.icn_play_player_control);
        }
        // The flag flips after the widget call, so isPaused always describes the state just
        // applied.
        isPaused = !isPaused;
    }

    /**
     * A no-argument Handler binds to the looper of the thread building the activity, which is the
     * main thread, so the hide runnable touches views on the UI thread.
     */
    private Handler mShowTimerHandler = new Handler();
    private Runnable mHideControlsRunnable = new Runnable() {
        @Override
        public void run() {

            showHideControls(false);
        }
    };

    private void restartHideTimer() {

        // Removing the pending runnable first keeps only one hide scheduled, so each call restarts
        // the full two seconds.
        mShowTimerHandler.removeCallbacks(mHideControlsRunnable);
        mShowTimerHandler.postDelayed(mHideControlsRunnable, DELAY_HIDE_CONTROLS);
    }

    private void updateStatusTexts() {

        // Milliseconds are formatted as a date-time in UTC, so "mm:ss" drops hours: a 65 minute
        // video shows 05:00.
        DateTime currentTime = new DateTime(mVrVideoView.getCurrentPosition(), DateTimeZone.UTC);
        mCurrentTimeText.setText(currentTime.toString("mm:ss"));
        DateTime totalTime = new DateTime(mVrVideoView.getDuration(), DateTimeZone.UTC);
        mTotalTimeText.setText(totalTime.toString("mm:ss"));
    }

    private void showHideControls(boolean show) {

        // Controls are set GONE, not INVISIBLE, so they take no layout space. The play/pause icon
        // is refreshed from isPaused each time.
        if (mSeekBarContainer != null) mSeekBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        if (mPlayPauseButton != null) {
            mPlayPauseButton.setVisibility(show ? View.VISIBLE : View.GONE);
            mPlayPauseButton.setImageResource(isPaused ? R.drawable.icn_play_player_control : R.drawable.icn_pause_player_control);
        }
        if (mBackButton != null) mBackButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only drags seek. Programmatic updates from onNewFrame carry fromUser false and are
        // ignored.
        if (fromUser) {
            mVrVideoView.seekTo(progress);
            updateStatusTexts();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // The hide is cancelled while the thumb is held; onStopTrackingTouch starts a fresh
        // two-second countdown.
        mShowTimerHandler.removeCallbacks(mHideControlsRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        restartHideTimer();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {

        super.onWindowAttributesChanged(params);
        // called when the window attributes change
    }
}
