package com.google.vr.sdk.widgets.video;

/**
 * Constants for VrVideo Playback.
 */
public interface Constants {
  /**
   * Min buffer in ms before playback starts.
   *
   * <p>Set to 0 so that no minimum buffer is enforced before playback starts.
   */
  int EXO_PLAYER_MIN_BUFFER_MS = 0;

  /**
   * Min buffer that has to be reached to resume playback after rebuffering event occurred.
   *
   * <p>Set to 0, like {@link #EXO_PLAYER_MIN_BUFFER_MS}.
   */
  int EXO_PLAYER_MIN_REBUFFER_MS = 0;

  /**
   * FragmentSize used by ExoPlayer when using an allocator for sample data.
   */
  static final int EXO_PLAYER_ALLOCATOR_FRAGMENT_SIZE_BYTES = 65536;

  /**
   * Size of the sample extractor buffer used in ExoPlayer.
   */
  static final int EXO_PLAYER_EXTRACTOR_BYTES = 8388608;

  /**
   * Identifies this player in the requests made by each DefaultUriDataSource built in
   * VrVideoPlayerInternal.
   */
  static final String EXO_USER_AGENT = "Video Player Widget";

  /**
   * Bare type prefixes, as opposed to the wildcard forms below that match every subtype.
   */
  static final String VIDEO_MIME_TYPE = "video";
  static final String VIDEO_ALL_MIME_TYPES = "video/*";
  static final String IMAGE_MIME_TYPE = "image";
  static final String IMAGE_ALL_MIME_TYPES = "image/*";
  /**
   * Extension and MIME type for MP4 files.
   */
  static final String MP4_EXT = ".mp4";
  static final String MP4_MIME = "video/mp4";
}
