/*
 * A sub-rating row that puts its display value, such as the common-problems text built by
 * ReliabilityRating, into one text view.
 */
package org.fenlador.carguide.objects;

import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.views.CarsFontTextView;

public class ReliabilitySubRating extends SubRating {

    private boolean mAddBlobPadding;

    @Override
    public int getRowLayoutId() {
        return R.layout.reliability_subrating_row;
    }

    @Override
    public View prepareView(View parent) {
        CarsFontTextView textReliabilitySubrating = (CarsFontTextView) parent.findViewById(R.id.text_reliability_subrating);
        // A null or empty value leaves the view's existing text unchanged.
        if (textReliabilitySubrating != null && getDisplayValue() != null && !getDisplayValue().isEmpty()) {
            textReliabilitySubrating.setText(getDisplayValue());
        }
        return parent;
    }

    @Override
    public void setAddBlobPadding(boolean addBlobPadding) {
        mAddBlobPadding = addBlobPadding;
    }
}
