/*
 * Plays one or two video streams into GL textures through a single ExoPlayer, with audio taken
 * from the first stream. Call the context constructor or init before anything else, since it
 * creates the player that every other method uses. openAsset and openUri read spherical metadata
 * from the first source only, then hand all sources to loadVideoIntoPlayer, which builds the
 * renderers, prepares the player and makes one VideoTexture per stream. Once a source is open,
 * bindTexture attaches each texture's surface to its renderer and prepareFrame refreshes the
 * textures each frame. A player listener turns state changes into load, error and completion
 * callbacks and handles looping.
 */
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.vr.jump.preview.model.SphericalMetadataMP4;
import com.google.vr.sdk.widgets.video.nano.SphericalMetadataOuterClass.SphericalMetadata;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Core class that controls video playback and data source.
 * Doesn't provide customized UI.
 */
class VrVideoPlayerInternal {
  /**
   * Null until init runs, so an instance made with the default constructor needs init before any
   * other call.
   */
  protected ExoPlayer player;
  /**
   * When true, the state listener seeks back to the start each time playback ends.
   */
  protected boolean isLooping;

  private static final boolean DEBUG = false;
  private static final String TAG = VrVideoPlayerInternal.class.getSimpleName();
  /**
   * One audio slot plus up to two video slots, which is why loadVideoIntoPlayer refuses more than
   * two URIs.
   */
  private static final int MAX_NUM_RENDERERS = 3;
  private static final int MAX_DROPPED_FRAME_COUNT_TO_NOTIFY = 1;
  private VrVideoEventListener eventListener;
  private Context context;
  private SphericalMetadata metadata;
  /**
   * Starts empty so the length checks and loops work before any source is opened. Index x matches
   * videoTextures[x].
   */
  private TrackRenderer[] videoRenderers = new TrackRenderer[0];
  private TrackRenderer audioRenderer;
  /**
   * Set on STATE_PREPARING and cleared on the next STATE_READY while a listener is set. This fires
   * onLoadSuccess once per prepare, not on every later READY such as after a seek.
   */
  private boolean isPreparing = false;

  /**
   * bindTexture throws while this is empty.
   */
  private VideoTexture[] videoTextures = new VideoTexture[0];

  /**
   * Default constructor.
   * To be used when context isn't known when constructing a video player
   */
  protected VrVideoPlayerInternal() {
  }

  /**
   * Builds the player at once, unlike the default constructor.
   */
  public VrVideoPlayerInternal(Context context) {
    init(context);
  }

  /**
   * Initialize video player
   */
  protected void init(Context context) {
    this.context = context;

    // Creates ExoPlayer
    player = ExoPlayer.Factory.newInstance(MAX_NUM_RENDERERS,
        Constants.EXO_PLAYER_MIN_BUFFER_MS, Constants.EXO_PLAYER_MIN_REBUFFER_MS);
    // For handling player state changes and errors
    player.addListener(new VideoLooperListener());
    // Playback starts by itself as soon as the player is prepared.
    player.setPlayWhenReady(true);
  }

  /**
   * Loads a video into an exo player
   */
  private void loadVideoIntoPlayer(Uri[] inputUri) {
    // With more than two URIs this returns before preparing anything, so the renderers and
    // textures from the last load stay in place. The caller has already replaced metadata.
    if (inputUri.length > 2) {
      Log.e(TAG, "Try to load more streams than we support. Maximum is 2");
      return;
    }
    // The first stream also provides the audio.
    videoRenderers = new TrackRenderer[inputUri.length];
    // Each stream gets its own data source and extractor, so the streams are read independently.
    for (int x = 0; x < inputUri.length; x++) {
      DefaultUriDataSource uriDataSource = new DefaultUriDataSource(context,
          Constants.EXO_USER_AGENT);
      // Sample data is held in 64 KiB fragments, up to an 8 MiB extractor buffer per stream.
      ExtractorSampleSource sampleSource = new ExtractorSampleSource(
          inputUri[x],
          uriDataSource,
          new DefaultAllocator(Constants.EXO_PLAYER_ALLOCATOR_FRAGMENT_SIZE_BYTES),
          Constants.EXO_PLAYER_EXTRACTOR_BYTES);
      videoRenderers[x] = new MediaCodecVideoTrackRenderer(
          context,
          sampleSource,
          MediaCodecSelector.DEFAULT,
          MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
          /*allowedJoiningTimeMs=*/ 0,
          /*eventHandler=*/ null,
          /*eventListener=*/ null,
          /*maxDroppedFrameCountToNotify=*/ MAX_DROPPED_FRAME_COUNT_TO_NOTIFY
      );
      // The audio renderer reads the same sample source as the first video renderer, so that one
      // file supplies both picture and sound.
      if (x == 0) {
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
            MediaCodecSelector.DEFAULT);
      }
    }

    // Slot layout: 0 is audio and 1..n are video. With two URIs this gives [audio, video0,
    // video1]; with one URI it gives [audio, video0, dummy].
    TrackRenderer[] allRenderers = new TrackRenderer[MAX_NUM_RENDERERS];
    System.arraycopy(this.videoRenderers, 0, allRenderers, 1, videoRenderers.length);
    allRenderers[0] = audioRenderer;

    // Fill the unused renderer slots with dummy tracks that never return data.
    for (int x = videoRenderers.length + 1; x < MAX_NUM_RENDERERS; x++) {
      allRenderers[x] = new DummyTrackRenderer();
    }
    player.prepare(allRenderers);

    // Releases the textures of the last load before they are replaced, one per new stream.
    for (VideoTexture texture : videoTextures) {
      texture.release();
    }
    videoTextures = new VideoTexture[inputUri.length];
    for (int x = 0; x < videoTextures.length; x++) {
      videoTextures[x] = new VideoTexture();
    }

    // Only the first stream reports new frames, so the listener gets one onNewFrame per frame of
    // stream 0.
    videoTextures[0].setFrameNotifier(new NewFrameNotifier());
  }

  /**
   * Notifies event listener of new frames
   */
  class NewFrameNotifier implements Runnable {
    /**
     * Bound to the main looper, so run executes on the main thread whatever thread calls
     * onNewFrame.
     */
    private Handler mainHandler;

    public NewFrameNotifier() {
      // Gets the main thread handler
      mainHandler = new Handler(Looper.getMainLooper());
    }

    public void onNewFrame() {
      mainHandler.post(this);
    }

    @Override
    public void run() {
      // The listener is read when the post runs, not when it was queued, so a listener cleared in
      // between gets nothing.
      if (eventListener != null) {
        eventListener.onNewFrame();
      }
    }
  }

  public void setEventListener(VrVideoEventListener listener) {
    this.eventListener = listener;
  }

  /**
   * Loads videos from the given asset file names.
   */
  public void openAsset(String... fileNames) throws IOException {
    // Loads video directly from assets.
    AssetManager assetManager = context.getAssets();

    // Metadata comes only from the first file, and the other streams are taken to share it.
    InputStream is = assetManager.open(fileNames[0]);
    try {
      // The stream is closed even if parsing throws. The IOException then leaves this method
      // before the player is touched.
      metadata = SphericalMetadataParser.parse(SphericalMetadataMP4.extract(is));
    } finally {
      is.close();
    }

    Uri[] uri = new Uri[fileNames.length];
    for (int x = 0; x < fileNames.length; x++) {
      String fileName = fileNames[x];
      // The asset name goes under the android_asset file path so the data source reads it from the
      // app's assets.
      uri[x] = Uri.parse("file:///android_asset/" + fileName);
    }
    loadVideoIntoPlayer(uri);
  }

  /**
   * Loads videos from the given uris.
   */
  public void openUri(Uri... uris) throws IOException {
    // Reset first, so an http or https source keeps empty metadata, because remote streams are not
    // read here.
    metadata = new SphericalMetadata();

    // A content Uri is read through the content resolver; any other scheme that does not start
    // with "http", or none (a plain file path), is read as a local file path.
    String scheme = uris[0].getScheme();
    // For example, "https" starts with "http" and is skipped. "content" opens through the content
    // resolver. "file", or a plain path with no scheme, opens through FileInputStream on
    // getPath().
    if (scheme == null || !scheme.startsWith("http")) {
      InputStream inputStream = "content".equals(scheme)
          ? context.getContentResolver().openInputStream(uris[0]) : new FileInputStream(uris[0].getPath());

      try {
        metadata = SphericalMetadataParser.parse(SphericalMetadataMP4.extract(inputStream));
      } finally {
        // Closed in all cases. A parse failure propagates and the player is not loaded.
        inputStream.close();
      }
    }

    loadVideoIntoPlayer(uris);
  }

  public SphericalMetadata getMetadata() {
    return metadata;
  }

  public byte[] getMetadataBytes() {
    return SphericalMetadata.toByteArray(metadata);
  }

  /**
   * Generates and binds Video Texture
   */
  public synchronized int[] bindTexture() {
    // No textures exist until an open call has loaded at least one stream.
    if (videoTextures.length == 0) {
      throw new IllegalStateException("openXXX() should be called successfully first.");
    }

    int[] textures = new int[videoTextures.length];
    for (int x = 0; x < videoTextures.length; x++) {
      VideoTexture vTexture = videoTextures[x];
      // A texture already set up is reused, and only its surface is sent again.
      if (!vTexture.getIsTextureSet()) {
        vTexture.init();
      }

      // Wraps the texture's SurfaceTexture in a new Surface and gives it to the renderer with the
      // same index.
      player.sendMessage(videoRenderers[x], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
          new Surface(vTexture.getSurfaceTexture()));
      // Seeks one millisecond past the current position after each surface is attached, so with
      // two streams this runs twice.
      player.seekTo(player.getCurrentPosition() + 1);
      textures[x] = vTexture.getTextureId();
    }

    // Texture ids come back in stream order, matching the order of the URIs.
    return textures;
  }

  /**
   * Returns true only when there is at least one texture and every texture is set. For example,
   * with two textures where the second is unset, the first still updates but the result is false.
   */
  public boolean prepareFrame() {
    boolean updated = false;
    // Returns true only if there are textures and all of them are set.
    if (videoTextures.length > 0) {
      updated = true;
    }

    for (VideoTexture vTexture : videoTextures) {
      if (vTexture.getIsTextureSet()) {
        vTexture.updateTexture();
      } else {
        updated = false;
      }
    }

    return updated;
  }

  /**
   * Synchronized with bindTexture and shutdown, so surfaces are not attached and detached at the
   * same time.
   */
  public synchronized void onViewDetach() {
    // Detaches the surfaces and releases the textures

    for (int x = 0; x < videoRenderers.length; x++) {
      // The blocking call waits for the player to apply the null surface, so the renderer lets go
      // of it before the texture behind it is released.
      player.blockingSendMessage(videoRenderers[x], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
          null);
      videoTextures[x].release();
    }
  }

  public synchronized void shutdown() {
    // Stop comes before release. After this the player cannot be used again.
    player.stop();
    player.release();

    for (VideoTexture texture : videoTextures) {
      texture.release();
    }
  }

  public synchronized long getCurrentPositionMs() {
    return player.getCurrentPosition();
  }

  /**
   * Fetches ExoPlayer
   *
   * @return ExoPlayer
   */
  public ExoPlayer getExoPlayer() {
    return player;
  }

  /**
   * Reports player events to eventListener and restarts playback when looping is on.
   */
  private class VideoLooperListener implements ExoPlayer.Listener {

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // Errors are logged even when no listener is set.
      Log.e(TAG, hashCode() + ".onPlayerError", error);
      if (eventListener != null) {
        eventListener.onLoadError(error.getMessage());
      }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
      if (state == ExoPlayer.STATE_PREPARING) {
        isPreparing = true;
      } else if (state == ExoPlayer.STATE_READY) {
        if (isPreparing && eventListener != null) {
          isPreparing = false;
          eventListener.onLoadSuccess();
        }
      } else if (playWhenReady && state == ExoPlayer.STATE_ENDED) {
        if (eventListener != null) {
          eventListener.onCompletion();
        }

        if (isLooping) {
          // Seeks under the outer instance lock, the lock bindTexture holds for its own seeks.
          synchronized (VrVideoPlayerInternal.this) {
            player.seekTo(0);
          }
        }
      }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }
  }
}
