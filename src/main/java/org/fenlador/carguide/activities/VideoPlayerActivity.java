/*
 * Streams one Video, passed as a serialized intent extra, in a VideoView whose media controller
 * also shows and hides the action bar. onCreate reads the extras and finishes if there is no
 * video. Otherwise it shows a spinner and starts playback. onPrepared dismisses the spinner and
 * shows the controls. An error shows a dialog and then goes back, and completion goes straight
 * back. Every exit through onBackPressed stops playback first.
 */
package org.fenlador.carguide.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.Video;

public class VideoPlayerActivity extends BaseLoginCheckActivity
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public static final String KEY_VIDEO_OBJECT = CarConstants.PACKAGE_NAME + ".video_object";
    /**
     * Unlike KEY_VIDEO_OBJECT, this key has no package prefix; senders must use the same constant.
     */
    public static final String KEY_ENABLE_LOGIN_CHECK = ".enable_login_check";

    private VideoView mVideoView;
    private CarsMediaController mMediaController;
    private ProgressDialog mProgressDialog;
    private Video mVideo;
    private Video.VideoSource mSource;

    @Override
    protected void onStart() {
        super.onStart();
        // The stream page view is reported on every start, using the video's name.
        FlurryHelper.trackVideoStreamPage(mVideo.name);
        SiteCatalystHelper.trackVideoStreamPage(mVideo.name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHomeAsUpEnabled = true;
        mMenuEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        mActionBarDrawable = new ColorDrawable(getResources().getColor(android.R.color.black));
        // An alpha of 191 out of 255 makes the black action bar about 75% opaque over the video.
        mActionBarDrawable.setAlpha(191);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(mActionBarDrawable);
            getSupportActionBar().hide();
        }


        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            mVideo = (Video) extras.getSerializable(KEY_VIDEO_OBJECT);
            // The login check defaults to on when the extra is absent; the field is left unchanged
            // when there are no extras at all.
            mLoginCheckIsOn = extras.getBoolean(KEY_ENABLE_LOGIN_CHECK, true);
        }

        // This covers both a missing extras bundle and a missing video object; the early return
        // skips the spinner and playback setup.
        if(mVideo == null) {
            Toast.makeText(this, "Can't play video...", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The spinner is shown before playback starts; onPrepared dismisses it once the stream is
        // ready.
        prepareProgress();
        startVideo();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            // The dialog can't be cancelled, so OK is the only way out. If the window is no longer
            // valid, BadTokenException is caught and the screen goes back directly.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("Can't play video...")
                    .setCancelable(false)
                    .create();
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            });
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            onBackPressed();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // The controller is shown only the first time, while the spinner is still up; later
            // prepares change nothing.
            mMediaController.show();
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        onBackPressed();
    }

    private void prepareProgress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Preparing video...");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the spinner, for example with the back key, leaves the screen through
                // onBackPressed.
                onBackPressed();
            }
        });
        mProgressDialog.show();
    }

    private void startVideo() {
        setActionBarTitle(mVideo.name);
        mVideoView = (VideoView) findViewById(R.id.video_view);

        // The controller gets the action bar so both appear and disappear together.
        mMediaController = new CarsMediaController(this, getSupportActionBar());
        mMediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaController);

        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);

        // Playback starts at once; the URI comes from the video's selected source.
        mVideoView.setVideoURI(Uri.parse(mVideo.getSource().src));
        mVideoView.start();
    }

    @Override
    public void onBackPressed() {
        // mVideoView is still null if onCreate returned early.
        if(mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away, so its window is not
        // left attached.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The class is static, so it holds no reference to the activity; the action bar is passed in
     * to mirror the controller's visibility.
     */
    private static class CarsMediaController extends MediaController {
        ActionBar mActionBar;

        public CarsMediaController(Context context, ActionBar actionBar) {
            super(context);
            mActionBar = actionBar;
        }

        @Override
        public void hide() {
            super.hide();
            if(mActionBar != null && mActionBar.isShowing()) {
                mActionBar.hide();
            }
        }

        @Override
        public void show() {
            super.show();
            if(mActionBar != null && !mActionBar.isShowing()) {
                mActionBar.show();
            }
        }
    }
}
