// Stand-in for ExoPlayer r1's DummyTrackRenderer (r1 is not served here): a track with no data.
package com.google.android.exoplayer;

public class DummyTrackRenderer extends TrackRenderer {
}
