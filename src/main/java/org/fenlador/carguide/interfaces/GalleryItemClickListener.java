/*
 * Callback for a gallery click, given the whole item list and the clicked item's index.
 */
package org.fenlador.carguide.interfaces;

import java.util.ArrayList;

import org.fenlador.carguide.objects.GalleryItem;

public interface GalleryItemClickListener {
	public void itemClick(ArrayList<GalleryItem> listItems, int index);

}
