// Stand-in for the Google VR SDK's VrVideoEventListener (the SDK is not served here): what the
// video widget reports, on the main thread.
package com.google.vr.sdk.widgets.video;

public interface VrVideoEventListener {

  void onLoadSuccess();

  void onLoadError(String errorMessage);

  void onClick();

  void onNewFrame();

  void onCompletion();
}
