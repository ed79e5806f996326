// Stand-in for the Brightcove player SDK's VideoListener (the SDK is not served here): the answer
// of Catalog.findVideoByID, given on the main thread.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public interface VideoListener {

    void onVideo(Video video);

    void onError(String error);
}
