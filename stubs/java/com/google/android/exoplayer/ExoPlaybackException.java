// Stand-in for ExoPlayer r1's ExoPlaybackException (r1 is not served here): a playback error.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
