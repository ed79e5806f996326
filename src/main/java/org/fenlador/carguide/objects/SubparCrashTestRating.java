/*
 * Rating row that only shows whether a crash test value exists, by toggling an icon against a
 * no-value text. Two factories build it in a plain or an expandable form. prepareView works on the
 * given row directly without calling the base setup. Every view id getter returns 0 and expansion
 * is switched off, so it fills no name, blob or value text.
 */
package org.fenlador.carguide.objects;

import android.view.View;

import org.fenlador.carguide.R;

public class SubparCrashTestRating extends RatingExpandable {

    private boolean mHasValue;
    private boolean mAsExandable;


    private SubparCrashTestRating(boolean hasValue, boolean asExpandable) {
        mAsExandable = asExpandable;
        mHasValue = hasValue;
    }

    public static Rating buildAsSimpleRating(boolean hasValue) {
        return new SubparCrashTestRating(hasValue, false);
    }
    public static RatingExpandable buildAsExpandableRating(boolean hasValue) {
        return new SubparCrashTestRating(hasValue, true);
    }

    @Override
    public int getRowLayoutId() {
        // The flag picks the layout, so the expand-icon lookup in prepareView matters only for the
        // expandable one.
        return mAsExandable ? R.layout.subpar_crash_rating_expandable_row : R.layout.subpar_crash_rating_row;
    }

    @Override
    public View prepareView(final View ratingBaseRow) {
        View parent = ratingBaseRow;
        View crashTestIcon = parent.findViewById(R.id.crash_test_icon);
        View noVal = parent.findViewById(R.id.text_no_value);
        if (crashTestIcon != null) {
            crashTestIcon.setVisibility(mHasValue ? View.VISIBLE : View.GONE);
        }
        if (noVal != null) {
            noVal.setVisibility(mHasValue ? View.GONE : View.VISIBLE);
        }
        if (mAsExandable && parent.findViewById(getExpandIconId()) != null) {
            // Hides the expand icon but keeps its space in the row.
            parent.findViewById(getExpandIconId()).setVisibility(View.INVISIBLE);
        }
        return parent;
    }


    @Override
    public int getNameViewId() {
        return 0;
    }

    @Override
    public int getRatingBlobId() {
        return 0;
    }

    @Override
    public int getRatingDescriptionTextId() {
        return 0;
    }

    @Override
    public int getRatingTextValueId() {
        return 0;
    }

    @Override
    public boolean isCanExpand() {
        return false;
    }
}
