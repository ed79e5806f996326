/*
 * Sub-rating row with its own layout; when the rating shows no blob, prepareView hides the blob
 * view after the base setup.
 */
package org.fenlador.carguide.objects;

import android.view.View;

import org.fenlador.carguide.R;

public class SubRating extends RatingExpandable {

    private boolean mAddBlobPadding;

    @Override
    public View prepareView(final View ratingBaseRow) {
        View parent = super.prepareView(ratingBaseRow);
        if (!isBlobRating() && getRatingBlobId() != 0) {
            // INVISIBLE keeps the blob's space in the row while GONE removes it, so
            // setAddBlobPadding must be called before prepareView.
            parent.findViewById(getRatingBlobId()).setVisibility(mAddBlobPadding ? View.INVISIBLE : View.GONE);
        }
        return parent;
    }

    public void setAddBlobPadding(boolean addBlobPadding) {
        this.mAddBlobPadding = addBlobPadding;
    }

    @Override
    public int getRowLayoutId() {
        return R.layout.sub_rating_row;
    }
}
