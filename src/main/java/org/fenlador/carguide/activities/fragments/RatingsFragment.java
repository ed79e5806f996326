/*
 * Base for fragments that list rating rows inside an animated container. fillRatings inflates one
 * row per Rating from that rating's own layout, lets the rating fill it, and appends it. It
 * reports whether rows were added and calls stopLoading on every path.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.Rating;

public abstract class RatingsFragment extends AnimatedFragment {

    protected LinearLayout mRatingsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expandable_rating, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRatingsLayout = ((LinearLayout) view.findViewById(R.id.ratings_container));

        // Layouts without a ratings container hide the whole fragment; fillRatings then returns
        // false.
        if (mRatingsLayout == null)
            view.setVisibility(View.GONE);
    }

    public boolean fillRatings(List<? extends Rating> ratings) {
        if (mRatingsLayout == null || getActivity() == null) {
            stopLoading();
            return false;
        }

        if (ratings != null && !ratings.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int dividerResId = 0;

            for (Rating rating : ratings) {
                View row = inflater.inflate(rating.getRowLayoutId(), mRatingsLayout, false);
                rating.prepareView(row);
                mRatingsLayout.addView(row);
                // Only the last rating's divider id is kept, and its divider is hidden in the
                // final row so the list ends without a trailing line.
                dividerResId = rating.getDividerLineId();
            }

            // Rows are appended to any existing children, not replacing them.
            if (mRatingsLayout.getChildCount() > 0) {
                if (dividerResId != 0) {
                    mRatingsLayout.getChildAt(mRatingsLayout.getChildCount() - 1).findViewById(dividerResId)
                            .setVisibility(View.GONE);
                }
                mRatingsLayout.setVisibility(View.VISIBLE);
            } else {
                mRatingsLayout.setVisibility(View.GONE);
            }
            stopLoading();
            return true;
        }
        stopLoading();
        return false;
    }

    @Override
    public int getAnimatedContainerID() {
        return R.id.animated_container;
    }
}
