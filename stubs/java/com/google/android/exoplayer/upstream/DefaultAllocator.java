// Stand-in for ExoPlayer r1's DefaultAllocator (r1 is not served here). The stand-in player keeps
// no samples, so nothing is allocated.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
