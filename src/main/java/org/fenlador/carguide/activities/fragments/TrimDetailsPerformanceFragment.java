/*
 * Builds the performance section of a trim from the tested car held by TrimDetailsActivity, with
 * measured test results shown as sub-ratings under acceleration, emergency handling and braking.
 * needToAnimate doubles as the data check in onViewCreated. The section is therefore filled only
 * when the car is present and is hidden otherwise.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.helpers.ExpandableRatingsHelper;
import org.fenlador.carguide.newapi.models.TestRatings.Rating;
import org.fenlador.carguide.newapi.models.TestRatings.Test;
import org.fenlador.carguide.objects.TestedCarView;

public class TrimDetailsPerformanceFragment extends RatingsFragment {

    private TestedCarView mTestedCarView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
        }

        // Reuses needToAnimate as the data check, so changing its condition also changes when the
        // section is hidden; past this point mTestedCarView and its car are non-null.
        if(!needToAnimate()) {
            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
            // Returning early keeps the helper below from ever being built for a missing car.
            return;
        }

        ExpandableRatingsHelper ratings = new ExpandableRatingsHelper(mTestedCarView.car);

        // Each carSubRating repeats its parent rating ID alongside the test ID; for example, the
        // 0-60 mph time is requested under RATING_ID_ACCELERATION with TEST_ID_0_TO_60_MPH.
        ratings.carRating(R.string.rating_name_acceleration, Rating.RATING_ID_ACCELERATION)
                .carSubRating(R.string.sub_rating_name_0_to_30mph_sec, Rating.RATING_ID_ACCELERATION, Test.TEST_ID_0_TO_30_MPH)
                .carSubRating(R.string.sub_rating_name_0_to_60_mph_sec, Rating.RATING_ID_ACCELERATION, Test.TEST_ID_0_TO_60_MPH)
                .carSubRating(R.string.sub_rating_name_45_to_65_mph_sec, Rating.RATING_ID_ACCELERATION, Test.TEST_ID_45_TO_65_MPH)
                .carSubRating(R.string.sub_rating_name_quarter_mile, Rating.RATING_ID_ACCELERATION, Test.TEST_ID_QUARTER_MILE_SEC)
                .carSubRating(R.string.sub_rating_name_quarter_mile_mph, Rating.RATING_ID_ACCELERATION, Test.TEST_ID_QUARTER_MILE_MPH);

        ratings
                .carRating(R.string.rating_name_transmission, Rating.RATING_ID_TRANSMISSION);

        ratings
                .carRating(R.string.rating_name_routine_handling, Rating.RATING_ID_ROUTINE_HANDL);

        // Emergency handling carries a single measured sub-rating, the avoidance maneuver maximum
        // speed.
        ratings.carRating(R.string.rating_name_emergency_handling, Rating.RATING_ID_EMERGENCY_HANDL)
                .carSubRating(R.string.sub_rating_name_avoidance_maneuver_max_speed, Rating.RATING_ID_EMERGENCY_HANDL, Test.TEST_ID_AVOIDANCE_SPEED);

        ratings
                .carRating(R.string.rating_name_accident_avoidance, Rating.RATING_ID_ACCIDENT_AVOID);

        // Braking lists the dry and wet stopping distances as two sub-ratings, in that order.
        ratings
                .carRating(R.string.rating_name_braking, Rating.RATING_ID_BRAKING)
                .carSubRating(R.string.sub_rating_name_braking_from_60_mph_dry_ft, Rating.RATING_ID_BRAKING, Test.TEST_ID_BRAKING_DRY)
                .carSubRating(R.string.sub_rating_name_braking_from_60_mph_wet_ft, Rating.RATING_ID_BRAKING, Test.TEST_ID_BRAKING_WET);

        ratings
                .carRating(R.string.rating_name_head_lights, Rating.RATING_ID_HEADLIGHTS);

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
