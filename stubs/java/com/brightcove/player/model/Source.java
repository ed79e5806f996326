// Stand-in for the Brightcove player SDK's Source (the SDK is not served here): one playable file
// of a video, with the fields of its JSON object (src, codec, avg_bitrate, duration, ...) as
// properties, plus the video's "name" when the source has none of its own.
package com.brightcove.player.model;

import java.util.Map;

public class Source {

    private final Map<String, Object> mProperties;

    public Source(Map<String, Object> properties) {
        mProperties = properties;
    }

    public String getUrl() {
        return getStringProperty("src");
    }

    /** The average bit rate, 0 when the source gives none. */
    public int getBitRate() {
        Integer bitRate = getIntegerProperty("avg_bitrate");
        return bitRate == null ? 0 : bitRate;
    }

    /** The property as text, or null when the source has no such property. */
    public String getStringProperty(String name) {
        Object value = mProperties.get(name);
        return value == null ? null : value.toString();
    }

    /** The property as a whole number, or null when it is missing or not a number. */
    public Integer getIntegerProperty(String name) {
        Object value = mProperties.get(name);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }
}
