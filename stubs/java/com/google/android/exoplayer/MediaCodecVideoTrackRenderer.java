// Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer (r1 is not served here): the video
// track of a file. It decodes and draws nothing; it gives the player its file's duration.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    /** The message that gives the renderer its output surface. */
    public static final int MSG_SET_SURFACE = 1;

    private final ExtractorSampleSource mSource;

    /** Only the source is used: the stand-in decodes nothing and reports no events. */
    public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, Object eventListener, int maxDroppedFrameCountToNotify) {
        mSource = source;
    }

    @Override
    long readDurationMs() throws IOException {
        return mSource.getDurationMs();
    }
}
