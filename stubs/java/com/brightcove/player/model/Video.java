// Stand-in for the Brightcove player SDK's Video model (the SDK is not served here): a video's
// sources grouped by how they are delivered, as the Catalog stand-in builds them.
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.Map;

public class Video {

    private final Map<DeliveryType, SourceCollection> mSourceCollections;

    public Video(Map<DeliveryType, SourceCollection> sourceCollections) {
        mSourceCollections = sourceCollections;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return mSourceCollections;
    }
}
