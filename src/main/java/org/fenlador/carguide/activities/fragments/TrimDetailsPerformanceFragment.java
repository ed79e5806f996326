package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.helpers.ExpandableRatingsHelper;
import org.fenlador.carguide.objects.TestedCarView;

/**
 * Performance section listing test ratings, some with numbered sub-ratings.
 */
public class TrimDetailsPerformanceFragment extends RatingsFragment {

    private TestedCarView mTestedCarView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
        }

        // needToAnimate doubles as the data check: without a car the view is hidden and no ratings
        // are built.
        if(!needToAnimate()) {
            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
            return;
        }

        ExpandableRatingsHelper ratings = new ExpandableRatingsHelper(mTestedCarView.car);

        // carSubRating takes the string, the parent rating ID and the sub-rating ID; the parent ID
        // repeats the carRating call above it.
        ratings.carRating(R.string.rating_name_acceleration, 1)
                .carSubRating(R.string.sub_rating_name_0_to_30mph_sec, 1, 1)
                .carSubRating(R.string.sub_rating_name_0_to_60_mph_sec, 1, 2)
                .carSubRating(R.string.sub_rating_name_45_to_65_mph_sec, 1, 3)
                .carSubRating(R.string.sub_rating_name_quarter_mile, 1, 4)
                .carSubRating(R.string.sub_rating_name_quarter_mile_mph, 1, 5);

        ratings
                .carRating(R.string.rating_name_transmission, 2);

        ratings
                .carRating(R.string.rating_name_routine_handling, 3);

        ratings.carRating(R.string.rating_name_emergency_handling, 4)
                .carSubRating(R.string.sub_rating_name_avoidance_maneuver_max_speed, 4, 203);

        ratings
                .carRating(R.string.rating_name_accident_avoidance, 1001);

        ratings
                .carRating(R.string.rating_name_braking, 5)
                .carSubRating(R.string.sub_rating_name_braking_from_60_mph_dry_ft, 5, 102)
                .carSubRating(R.string.sub_rating_name_braking_from_60_mph_wet_ft, 5, 106);

        ratings
                .carRating(R.string.rating_name_head_lights, 31);

        fillRatings(ratings.build());
    }

    @Override
    public boolean needToAnimate() {
        return mTestedCarView!=null && mTestedCarView.car != null;
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return R.string.section_header_performance;
    }
}
