/*
 * Serializable carousel entry for an image or a video. Subclasses choose the layout by overriding
 * getLayoutResourceID. fillView reveals the play icon and title for videos. Ordering goes by video
 * position and then name for videos, and by file name for images.
 */
package org.fenlador.carguide.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.R;
import org.jetbrains.annotations.NotNull;

public class GalleryItem implements Comparable<GalleryItem>, Serializable {
    public String imageFileName;
    public String imageOriginalPath;
    public String imageUrl;
    public String imageLargeUrl;
    public boolean isVideo;
    public Video video;
    public Integer videoPosition;

    public int getLayoutResourceID() {
        return R.layout.carousel_item;
    }

    public ImageView getImageView(View v) {
        return (ImageView) v.findViewById(R.id.image_carousel_item);
    }

    public int getProgressId() {
        return R.id.progress;
    }

    public void fillView(View v) {
        // For videos, video must be set and the view must contain both ids, since neither lookup
        // result is checked; image items leave the view untouched.
        if (isVideo) {
            v.findViewById(R.id.icon_play_video).setVisibility(View.VISIBLE);
            v.findViewById(R.id.title_video_item).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.title_video_item)).setText(video.name);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash use imageUrl only.
        return o instanceof GalleryItem && StringUtils.equals(imageUrl, ((GalleryItem) o).imageUrl);
    }

    @Override
    public int hashCode() {
        return imageUrl != null ? imageUrl.hashCode() : 0;
    }

    @Override
    public int compareTo(@NotNull GalleryItem galleryItem) {
        // The branch follows this item's isVideo only, so comparing a video with an image reads
        // the other item's videoPosition and video, which must be set. Positions 2 and 5 give a
        // negative result, and equal positions fall back to comparing video names.
        if (this.isVideo) {
            final int compareVideoPositions = videoPosition.compareTo(galleryItem.videoPosition);
            return compareVideoPositions == 0 ? video.name.compareTo(galleryItem.video.name) : compareVideoPositions;
        } else {
            return this.imageFileName.compareTo(galleryItem.imageFileName);
        }
    }
}
