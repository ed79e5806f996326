/*
 * Builds the comfort and convenience section of a trim's details from the tested car held by the
 * hosting TrimDetailsActivity. onViewCreated fetches that car and makes one
 * ExpandableRatingsHelper call per rating, adding seating-room specs under each seat comfort
 * rating that exists. It then hands the built list to fillRatings from RatingsFragment. With no
 * car the section view is hidden instead, and needToAnimate returns true under exactly the
 * condition that filled the list.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.helpers.ExpandableRatingsHelper;
import org.fenlador.carguide.newapi.models.CarSpec;
import org.fenlador.carguide.newapi.models.TestRatings;
import org.fenlador.carguide.newapi.models.TestRatings.Rating;
import org.fenlador.carguide.objects.TestedCarView;

public class TrimDetailsComfortFragment extends RatingsFragment {

	/**
	 * Set in onViewCreated from the activity; it stays null if the fragment had no activity at
	 * that point, and both the guard below and needToAnimate treat that as no data.
	 */
	private TestedCarView mTestedCarView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is a TrimDetailsActivity; any other host throws
        // ClassCastException here.
        if (getActivity() != null) {
            mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
        }

        // Both the tested car view and its car are required; when either is missing the list is
        // never built and the else branch hides the section.
        if (mTestedCarView != null && mTestedCarView.car != null) {
            ExpandableRatingsHelper ratings = new ExpandableRatingsHelper(mTestedCarView.car);
            ratings.carRating(R.string.rating_name_ride, Rating.RATING_ID_RIDE)
                    .carRating(R.string.rating_name_noise, Rating.RATING_ID_NOISE)
                    .carRating(R.string.rating_name_driving_position, Rating.RATING_ID_DRIVING_POSITION);


            // Test ratings may be null, so each seat lookup below falls back to a null Rating
            // instead of dereferencing them.
            TestRatings testRatings = mTestedCarView.car.getTestRatings();

            // The seat comfort ratings are fetched as objects rather than passed by ID like the
            // others, because the result also decides whether the room specs follow.
            TestRatings.Rating frontSeatRating = testRatings != null ? testRatings.getRatingByID(Rating.RATING_ID_FRONT_SEAT_COMFORT) : null;
            ratings.carRating(R.string.rating_name_front_seat_comfort, frontSeatRating);

            // Only when the front seat rating exists are the shoulder, leg and head room specs
            // added as sub-ratings; without it the rating call still happens with null, but no
            // room rows are added.
            if(frontSeatRating!=null){
                ratings.specAsSubRating(R.string.sub_rating_name_front_shoulder_room_in, CarSpec.SPEC_ID_FRONT_SHOULDER_ROOM_IN)
                        .specAsSubRating(R.string.sub_rating_name_front_leg_room_in, CarSpec.SPEC_ID_FRONT_LEG_ROOM_IN)
                        .specAsSubRating(R.string.sub_rating_name_front_head_room_in, CarSpec.SPEC_ID_FRONT_HEAD_ROOM_IN);
            }

            TestRatings.Rating rearSeatRating = testRatings != null ? testRatings.getRatingByID(Rating.RATING_ID_REAR_SEAT_COMFORT) : null;
            ratings.carRating(R.string.rating_name_rear_seat_comfort, rearSeatRating);

            // Same rule for the rear seat, where fore-aft room takes the place of front leg room.
            if(rearSeatRating!=null) {
                ratings.specAsSubRating(R.string.sub_rating_name_rear_shoulder_room_in, CarSpec.SPEC_ID_REAR_SHOULDER_ROOM_IN)
                        .specAsSubRating(R.string.sub_rating_name_rear_fore_aft_room_in, CarSpec.SPEC_ID_REAR_FORE_AFT_ROOM_IN)
                        .specAsSubRating(R.string.sub_rating_name_rear_head_room_in, CarSpec.SPEC_ID_REAR_HEAD_ROOM_IN);
            }

            // Third-row comfort follows the same pattern, so a car with no third-row rating gets
            // no third-row room rows.
            TestRatings.Rating thirdSeatRating = testRatings != null ? testRatings.getRatingByID(Rating.RATING_ID_THIRD_SEAT_COMFORT) : null;
            ratings.carRating(R.string.rating_name_third_seat_comfort, thirdSeatRating);

            if(thirdSeatRating!=null) {
                ratings.specAsSubRating(R.string.sub_rating_name_third_shoulder_room_in, CarSpec.SPEC_ID_THIRD_SHOULDER_ROOM_IN)
                        .specAsSubRating(R.string.sub_rating_name_third_fore_aft_room_in, CarSpec.SPEC_ID_THIRD_FORE_AFT_ROOM_IN)
                        .specAsSubRating(R.string.sub_rating_name_third_head_room_in, CarSpec.SPEC_ID_THIRD_HEAD_ROOM_IN);
            }

            ratings.carRating(R.string.rating_name_front_access, Rating.RATING_ID_FRONT_ACCESS);
            ratings.carRating(R.string.rating_name_rear_access, Rating.RATING_ID_REAR_ACCESS);
            ratings.carRating(R.string.rating_name_third_access, Rating.RATING_ID_THIRD_ACCESS);
            ratings.carRating(R.string.rating_name_control_and_display, Rating.RATING_ID_CONTROLS_AND_DISPLAY);
            ratings.carRating(R.string.rating_name_interior_fit_and_finish, Rating.RATING_ID_FIT_AND_FINISH);


            // Trunk and cargo is the one ID-based rating here with a spec chained after it
            // unconditionally, the luggage cargo capacity.
            ratings.carRating(R.string.rating_name_trunk_cargo_area, Rating.RATING_ID_TRUNK_AND_CARGO).
                    specAsSubRating(R.string.sub_rating_name_luggage_cargo_capacity, CarSpec.SPEC_ID_LUGGAGE_CARGO_CAPACITY);

            ratings.carRating(R.string.rating_name_climate_system, Rating.RATING_ID_CLIMATE_SYSTEM);

            fillRatings(ratings.build());

        } else if(getView() != null) {
            // getView() can be null, hence the check; GONE removes the section from layout rather
            // than leaving blank space.
            getView().setVisibility(View.GONE);
        }
	}

    @Override
    public boolean needToAnimate() {
        // Mirrors the onViewCreated guard, so it is false until onViewCreated has found a car.
        return mTestedCarView!=null && mTestedCarView.car != null;
    }

    @Override
	public int getSectionHeaderStringResourceId() {
		return R.string.section_header_comfort_convenience;
	}

}
