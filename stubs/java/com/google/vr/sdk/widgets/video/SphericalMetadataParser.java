// Stand-in for the Google VR SDK's SphericalMetadataParser (the SDK is not served here): turns the
// metadata text that SphericalMetadataMP4 extracts into the message. The stand-in's message has no
// fields (nothing reads them), so every input gives an empty one.
package com.google.vr.sdk.widgets.video;

import com.google.vr.sdk.widgets.video.nano.SphericalMetadataOuterClass.SphericalMetadata;

final class SphericalMetadataParser {

  private SphericalMetadataParser() {
  }

  static SphericalMetadata parse(String metadata) {
    return new SphericalMetadata();
  }
}
