// Stand-in for the Brightcove player SDK's DeliveryType (the SDK is not served here): how a source
// is delivered. Only progressive MP4 is used by the app; the Catalog leaves other sources out.
package com.brightcove.player.media;

public enum DeliveryType {
    MP4
}
