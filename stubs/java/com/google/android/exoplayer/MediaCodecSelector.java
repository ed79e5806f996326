// Stand-in for ExoPlayer r1's MediaCodecSelector (r1 is not served here). The stand-in player
// decodes nothing, so there is no codec to choose.
package com.google.android.exoplayer;

public class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
