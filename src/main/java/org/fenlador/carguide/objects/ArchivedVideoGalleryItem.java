/*
 * Gallery item that differs from GalleryItem only in the carousel layout it inflates.
 */
package org.fenlador.carguide.objects;

import org.fenlador.carguide.R;

public class ArchivedVideoGalleryItem extends GalleryItem {
    @Override
    public int getLayoutResourceID() {
        return R.layout.carousel_archived_video_item;
    }
}
