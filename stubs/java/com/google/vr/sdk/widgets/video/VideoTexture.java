// Stand-in for the Google VR SDK's VideoTexture (the SDK is not served here): the texture one video
// stream is drawn into. There is no GL renderer here: the texture id is a number of its own, and
// each update takes the stream's latest frame and tells the frame notifier of it.
package com.google.vr.sdk.widgets.video;

import android.graphics.SurfaceTexture;

class VideoTexture {

  private static int lastTextureId;

  private int textureId;
  private SurfaceTexture surfaceTexture;
  private VrVideoPlayerInternal.NewFrameNotifier frameNotifier;

  void setFrameNotifier(VrVideoPlayerInternal.NewFrameNotifier frameNotifier) {
    this.frameNotifier = frameNotifier;
  }

  boolean getIsTextureSet() {
    return surfaceTexture != null;
  }

  void init() {
    synchronized (VideoTexture.class) {
      textureId = ++lastTextureId;
    }
    surfaceTexture = new SurfaceTexture(textureId);
  }

  SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  int getTextureId() {
    return textureId;
  }

  void updateTexture() {
    if (frameNotifier != null) {
      frameNotifier.onNewFrame();
    }
  }

  void release() {
    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }
  }
}
