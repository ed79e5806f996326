/*
 * A video record with public fields for its name, playable sources, thumbnail sources, tags and
 * custom fields, plus helpers that read them. The helpers return the first source with a non-blank
 * URL and the first thumbnail URL, check the video type against two accepted labels, and split the
 * comma-separated test car ids into integers. The record and its nested types are Serializable, so
 * a whole Video can travel as an Intent extra.
 */
package org.fenlador.carguide.objects;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class Video implements Serializable {

    public Long id;
    public String name;
    public List<VideoSource> sources;
    public List<ImageSource> thumbnail_sources;
    public List<String> tags;
    public CustomFields custom_fields;

    /**
     * Returns the first source whose src is not blank, or null when the list is null, empty or has
     * no usable URL.
     */
    public VideoSource getSource() {
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        for (VideoSource source: sources) {
            if (StringUtils.isNotBlank(source.src)) {
                return source;
            }
        }
        return null;
    }

    public static class VideoSource implements Serializable, Comparable<VideoSource> {

        public static final String H264 = "h264";

        public String src;
        public String codec;
        public long duration;
        public long avg_bitrate;

        /**
         * Orders sources by average bitrate, lowest first, using the difference of the two rates
         * narrowed to int.
         */
        @Override
        public int compareTo(@NonNull VideoSource another) {
            return (int) (avg_bitrate - another.avg_bitrate);
        }

        /**
         * The codec match ignores case, so "H264" and "h264" both count.
         */
        public boolean ish264() {
            return StringUtils.isNotBlank(codec) && codec.equalsIgnoreCase(H264);
        }

    }

    public class ImageSource implements Serializable {
        public String src;
    }

    public static class CustomFields implements Serializable {
        public String modelyearid;
        public String testcarid;
        public String videotype;
    }

    public boolean isValidVideoType() {
        return custom_fields != null && ("Road Test".equalsIgnoreCase(custom_fields.videotype)
                || "Quick Drive".equalsIgnoreCase(custom_fields.videotype));
    }

    /**
     * Video json return "testcarid" as string, multiple id may for one video
     * and returns the list of test carids
     */
    public List<Integer> getAllTestCarIDs() {
        // A null or empty id string gives null rather than an empty list.
        if (custom_fields.testcarid == null || custom_fields.testcarid.isEmpty()) {
            return null;
        }
        List<Integer> ids = new ArrayList<Integer>(); //testcarid contain array of ids
        // Entries that are not numbers are dropped, so "12,34,abc" gives [12, 34].
        String[] parts = custom_fields.testcarid.split(",");
        for (String part : parts) {
            if (NumberUtils.isNumber(part)) {
                ids.add(Integer.valueOf(part));
            }
        }
        return ids;
    }

    public String getThumbnail() {
        if (thumbnail_sources == null || thumbnail_sources.isEmpty()) {
            return "";
        }
        // Only the first thumbnail is used, and a null first entry gives an empty string.
        return thumbnail_sources.get(0) != null ? thumbnail_sources.get(0).src : "";
    }

}
