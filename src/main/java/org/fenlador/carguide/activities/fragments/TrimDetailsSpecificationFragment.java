/*
 * Builds the specification section of a trim, listing dimensions, weight and capacities from the
 * tested car's specs as top-level rows. It uses an ExpandableRatingsHelper subclass whose rows
 * report a lighter text value view id. The front/rear weight split is added as a direct value
 * rather than through a spec lookup. Without a car, the section view is hidden.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.helpers.ExpandableRatingsHelper;
import org.fenlador.carguide.newapi.models.CarSpec;
import org.fenlador.carguide.objects.RatingExpandable;
import org.fenlador.carguide.objects.TestedCarView;

public class TrimDetailsSpecificationFragment extends RatingsFragment {

	private TestedCarView mTestedCarView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
        }

        if (mTestedCarView != null && mTestedCarView.car != null) {
            // The anonymous subclass overrides makeRatingExpandable to return rows whose
            // getRatingTextValueId gives rating_text_value_light.
            ExpandableRatingsHelper specs = new ExpandableRatingsHelper(mTestedCarView.car){
                @Override
                protected RatingExpandable makeRatingExpandable() {
                    return new RatingExpandable() {
                        @Override
                        public int getRatingTextValueId() {
                            return R.id.rating_text_value_light;
                        }
                    };
                }
            };

            // Percent weight front/rear has no CarSpec ID here, so valueAsRating takes the car's
            // own value; it sits between curb weight and max load in the chain.
            specs.specAsRating(R.string.rating_name_length_in, CarSpec.SPEC_ID_LENGTH)
                    .specAsRating(R.string.rating_name_width_in, CarSpec.SPEC_ID_WIDTH)
                    .specAsRating(R.string.rating_name_height_in, CarSpec.SPEC_ID_HEIGHT)
                    .specAsRating(R.string.rating_name_wheelbase_in, CarSpec.SPEC_ID_WHEELBASE)
                    .specAsRating(R.string.rating_name_turning_circle_ft, CarSpec.SPEC_ID_TURNING_CIRCLE)
                    .specAsRating(R.string.rating_name_curb_weight, CarSpec.SPEC_ID_CURB_WEIGHT)
                    .valueAsRating(R.string.rating_name_percent_weight_front_rear, mTestedCarView.car.getPercentWeightFrontRear(), false)
                    .specAsRating(R.string.rating_name_max_load, CarSpec.SPEC_ID_MAX_LOAD)
                    .specAsRating(R.string.rating_name_towing_capacity, CarSpec.SPEC_ID_TOWING_CAPACITY);
            fillRatings(specs.build());


        } else if(getView() != null) {
            getView().setVisibility(View.GONE);
        }

    }

    @Override
    public boolean needToAnimate() {
        // Same condition as the onViewCreated guard.
        return mTestedCarView != null && mTestedCarView.car != null;
    }

	@Override
	public int getSectionHeaderStringResourceId() {
		return R.string.section_header_specification;
	}

}
