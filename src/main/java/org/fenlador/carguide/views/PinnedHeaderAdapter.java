package org.fenlador.carguide.views;

import android.view.View;

/**
 * Adapter of a {@link PinnedHeaderListView}: tells the list how to show the pinned header for
 * the first visible position and fills the header view.
 */
public interface PinnedHeaderAdapter {

    /** The pinned header is not shown. */
    int PINNED_HEADER_GONE = 0;

    /** The pinned header is shown at the top of the list. */
    int PINNED_HEADER_VISIBLE = 1;

    /** The pinned header is pushed up by the section header that follows. */
    int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * @param position first visible position of the list
     * @return one of PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE, PINNED_HEADER_PUSHED_UP
     */
    int getPinnedHeaderState(int position);

    /**
     * Fills the header view for the section of the given position.
     *
     * @param header the pinned header view
     * @param position first visible position of the list
     * @param alpha 0..255, lower while the header is being pushed out
     */
    void configurePinnedHeader(View header, int position, int alpha);

    /**
     * PinnedHeaderListView never calls this; the header is filled only through
     * configurePinnedHeader.
     */
    String getHeaderTitleForPosition(int position);
}
