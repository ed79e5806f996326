// Stand-in for the Google VR SDK's VrVideoView (the SDK is not served here). A renderer and a head
// tracker are not rebuilt: the view shows the widget's own views (layout ui_view_embed: the inner
// view where the video shows, and its buttons) and plays through VrVideoPlayerInternal. While
// rendering, it draws about 30 frames a second, and each frame of a playing video reaches the
// listener's onNewFrame. The cardboard button switches to cardboard mode, which takes the inner
// view out of the view; the back button that then shows switches back. A click on the view is
// the listener's onClick. The info and fullscreen buttons have no action here.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.google.vr.widgets.common.R;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

  private static final long FRAME_INTERVAL_MS = 33;

  private final VrVideoPlayerInternal player;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final View innerView;
  private final View controlLayout;
  private final View fullscreenBackButton;
  private VrVideoEventListener eventListener;
  private boolean loaded;
  private boolean texturesBound;
  private boolean renderingPaused;

  private final Runnable frameRunnable = new Runnable() {
    @Override
    public void run() {
      drawFrame();
    }
  };

  public VrVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.ui_view_embed, this, true);
    innerView = findViewById(R.id.vrwidget_inner_view);
    controlLayout = findViewById(R.id.control_layout);
    fullscreenBackButton = findViewById(R.id.fullscreen_back_button);
    findViewById(R.id.vr_mode_button).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        setCardboardMode(true);
      }
    });
    fullscreenBackButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        setCardboardMode(false);
      }
    });
    setClickable(true);
    player = new VrVideoPlayerInternal(context);
  }

  public void setEventListener(VrVideoEventListener listener) {
    eventListener = listener;
    player.setEventListener(listener);
  }

  public void setInfoButtonEnabled(boolean enabled) {
    findViewById(R.id.info_button).setVisibility(enabled ? VISIBLE : GONE);
  }

  public void setFullscreenButtonEnabled(boolean enabled) {
    findViewById(R.id.fullscreen_button).setVisibility(enabled ? VISIBLE : GONE);
  }

  /** Opens the video and starts it; the listener hears onLoadSuccess or onLoadError. */
  public void loadVideo(Uri uri) throws IOException {
    player.openUri(uri);
    loaded = true;
    scheduleFrame();
  }

  public long getCurrentPosition() {
    return player.getCurrentPositionMs();
  }

  public long getDuration() {
    return player.getExoPlayer().getDuration();
  }

  public void seekTo(long positionMs) {
    player.getExoPlayer().seekTo(positionMs);
  }

  public void playVideo() {
    player.getExoPlayer().setPlayWhenReady(true);
  }

  public void pauseVideo() {
    player.getExoPlayer().setPlayWhenReady(false);
  }

  /** Stops drawing frames; the video itself plays on. */
  public void pauseRendering() {
    renderingPaused = true;
    handler.removeCallbacks(frameRunnable);
  }

  public void resumeRendering() {
    renderingPaused = false;
    scheduleFrame();
  }

  public void shutdown() {
    loaded = false;
    handler.removeCallbacks(frameRunnable);
    player.shutdown();
  }

  @Override
  public boolean performClick() {
    super.performClick();
    if (eventListener != null) {
      eventListener.onClick();
    }
    return true;
  }

  private void setCardboardMode(boolean on) {
    if (on == (innerView.getParent() == null)) {
      return;
    }
    if (on) {
      removeView(innerView);
    } else {
      addView(innerView, 0);
    }
    controlLayout.setVisibility(on ? GONE : VISIBLE);
    fullscreenBackButton.setVisibility(on ? VISIBLE : GONE);
  }

  private void scheduleFrame() {
    handler.removeCallbacks(frameRunnable);
    if (loaded && !renderingPaused) {
      handler.postDelayed(frameRunnable, FRAME_INTERVAL_MS);
    }
  }

  /** What a renderer does each frame: binds the video textures once, then takes each new frame. */
  private void drawFrame() {
    if (!texturesBound) {
      player.bindTexture();
      texturesBound = true;
    }
    ExoPlayer exoPlayer = player.getExoPlayer();
    if (exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
      player.prepareFrame();
    }
    scheduleFrame();
  }
}
