// Stand-in for the Google VR SDK's generated protocol buffer SphericalMetadataOuterClass (the SDK
// is not served here). Its message keeps no fields, since nothing reads them; a message with no
// fields set is encoded as no bytes.
package com.google.vr.sdk.widgets.video.nano;

public final class SphericalMetadataOuterClass {

  private SphericalMetadataOuterClass() {
  }

  public static final class SphericalMetadata {

    public static byte[] toByteArray(SphericalMetadata message) {
      return new byte[0];
    }
  }
}
