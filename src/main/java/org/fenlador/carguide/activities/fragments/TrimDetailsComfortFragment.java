package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.helpers.ExpandableRatingsHelper;
import org.fenlador.carguide.newapi.models.TestRatings;
import org.fenlador.carguide.objects.TestedCarView;

/**
 * Comfort and convenience section of the trim details screen, filled from the tested car held by
 * TrimDetailsActivity.
 */
public class TrimDetailsComfortFragment extends RatingsFragment {

	private TestedCarView mTestedCarView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is a TrimDetailsActivity; a detached fragment has no activity,
        // so the car view stays null and the section is hidden.
        if (getActivity() != null) {
            mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
        }

        if (mTestedCarView != null && mTestedCarView.car != null) {
            ExpandableRatingsHelper ratings = new ExpandableRatingsHelper(mTestedCarView.car);
            ratings.carRating(R.string.rating_name_ride, 6)
                    .carRating(R.string.rating_name_noise, 8)
                    .carRating(R.string.rating_name_driving_position, 9);


            // Test ratings may be null, so each seat lookup below checks before calling
            // getRatingByID.
            TestRatings testRatings = mTestedCarView.car.getTestRatings();

            TestRatings.Rating frontSeatRating = testRatings != null ? testRatings.getRatingByID(10) : null;
            ratings.carRating(R.string.rating_name_front_seat_comfort, frontSeatRating);

            // The room measurements are added only when their seat-comfort rating exists, so they
            // never show under an absent parent row.
            if(frontSeatRating!=null){
                ratings.specAsSubRating(R.string.sub_rating_name_front_shoulder_room_in, 20001L)
                        .specAsSubRating(R.string.sub_rating_name_front_leg_room_in, 20004L)
                        .specAsSubRating(R.string.sub_rating_name_front_head_room_in, 20007L);
            }

            // Rating 11 is shown as rear seat comfort; the local's name does not match the label.
            TestRatings.Rating rearFrontSeatRating = testRatings != null ? testRatings.getRatingByID(11) : null;
            ratings.carRating(R.string.rating_name_rear_seat_comfort, rearFrontSeatRating);

            if(rearFrontSeatRating!=null) {
                ratings.specAsSubRating(R.string.sub_rating_name_rear_shoulder_room_in, 20002L)
                        .specAsSubRating(R.string.sub_rating_name_rear_fore_aft_room_in, 20005L)
                        .specAsSubRating(R.string.sub_rating_name_rear_head_room_in, 20008L);
            }

            // Rating 12 is shown as third-row seat comfort.
            TestRatings.Rating rearSecondSeatRating = testRatings != null ? testRatings.getRatingByID(12) : null;
            ratings.carRating(R.string.rating_name_third_seat_comfort, rearSecondSeatRating);

            if(rearSecondSeatRating!=null) {
                ratings.specAsSubRating(R.string.sub_rating_name_third_shoulder_room_in, 20003L)
                        .specAsSubRating(R.string.sub_rating_name_third_fore_aft_room_in, 20006L)
                        .specAsSubRating(R.string.sub_rating_name_third_head_room_in, 20009L);
            }

            ratings.carRating(R.string.rating_name_front_access, 14);
            ratings.carRating(R.string.rating_name_rear_access, 15);
            ratings.carRating(R.string.rating_name_third_access, 16);
            ratings.carRating(R.string.rating_name_control_and_display, 17);
            ratings.carRating(R.string.rating_name_interior_fit_and_finish, 22);


            // The cargo capacity spec is chained onto the trunk rating, so it always appears as
            // that row's sub-rating.
            ratings.carRating(R.string.rating_name_trunk_cargo_area, 18).
                    specAsSubRating(R.string.sub_rating_name_luggage_cargo_capacity, 10005L);

            ratings.carRating(R.string.rating_name_climate_system, 13);

            // Rows are shown in the order they were added, so moving a carRating call changes the
            // display order.
            fillRatings(ratings.build());

        } else if(getView() != null) {
            getView().setVisibility(View.GONE);
        }
	}

    @Override
    public boolean needToAnimate() {
        return mTestedCarView!=null && mTestedCarView.car != null;
    }

    @Override
	public int getSectionHeaderStringResourceId() {
		return R.string.section_header_comfort_convenience;
	}

}
