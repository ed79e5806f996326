// Stand-in for ExoPlayer r1's TrackRenderer (r1 is not served here): one track of a player. The
// stand-in's renderers only tell the player how long their file lasts.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer {

    /** The duration of the renderer's file in milliseconds; 0 for a renderer without one. */
    long readDurationMs() throws IOException {
        return 0;
    }
}
