// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer (r1 is not served here): the audio
// track of a file. It plays no sound; it gives the player its file's duration.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    private final ExtractorSampleSource mSource;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        mSource = source;
    }

    @Override
    long readDurationMs() throws IOException {
        return mSource.getDurationMs();
    }
}
