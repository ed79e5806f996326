/*
 * Builds the mileage section as a single fuel-economy row: a blob holding the car's composite
 * fuel-economy score, plus six sub-ratings in a fixed order. onViewCreated takes the tested car
 * from TrimDetailsActivity, and each private getter builds one SubRating from that car, so the
 * getters depend on the field set there. Without a car the section is hidden and needToAnimate
 * returns false.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.models.CarSpec;
import org.fenlador.carguide.newapi.models.TestRatings;
import org.fenlador.carguide.objects.RatingExpandable;
import org.fenlador.carguide.objects.SubRating;
import org.fenlador.carguide.objects.TestedCarView;

public class TrimDetailsMileageFragment extends RatingsFragment {

    /**
     * Read by every private getter below, which do no null checks of their own and depend on
     * onViewCreated's guard having passed before they are called.
     */
    private TestedCarView mTestedCarView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host is a TrimDetailsActivity; the cast throws ClassCastException otherwise.
        if (getActivity() != null) {
            mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
        }

        // Only the car is null-checked; getTestRatings() is dereferenced directly here and in
        // getOverallMPG and getCityHighwayMPG.
        if (mTestedCarView != null && mTestedCarView.car != null) {
            // A list holding just one RatingExpandable, since fillRatings takes a list.
            List<RatingExpandable> ratings = new ArrayList<RatingExpandable>();
            RatingExpandable ratingExpandable = new RatingExpandable();
            ratingExpandable.setName(CarBuyerApplication.getContext().getString(R.string.rating_name_fuel_economy));
            TestRatings.Rating overallMPGRate = mTestedCarView.car.getTestRatings().getRatingByID(TestRatings.Rating.RATING_ID_FUEL_ECONOMY);
            // A missing fuel economy rating shows the blob as "0" rather than hiding the row.
            ratingExpandable.setBlobValue(overallMPGRate != null ? String.valueOf(overallMPGRate.getCompositeRatingScoreAsInt()) : "0");
            // Flags the row as a blob rating, pairing with the blob value just set.
            ratingExpandable.setIsBlobRating(true);

            // The order of these adds is the order of the six sub-ratings in the row.
            List<SubRating> subRatings = new ArrayList<SubRating>();
            subRatings.add(getOverallMPG());
            subRatings.add(getCityHighwayMPG());
            subRatings.add(getAnnualFuel());
            subRatings.add(getCruisingRange());
            subRatings.add(getFuelCapacity());
            subRatings.add(getFuelType());
            ratingExpandable.setSubRatings(subRatings);
            ratings.add(ratingExpandable);

            fillRatings(ratings);
        } else if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean needToAnimate() {
        return mTestedCarView != null && mTestedCarView.car != null;
    }

    /**
     * Uses the same display value that the overview section shows as overall MPG.
     */
    private SubRating getOverallMPG(){
        SubRating subRating = new SubRating();
        subRating.setName(CarBuyerApplication.getContext().getString(R.string.sub_rating_name_crs_overall_mpg));
        subRating.setValue(mTestedCarView.car.getTestRatings().getOverallMPGDisplayValue());
        return subRating;
    }

    private SubRating getCityHighwayMPG(){
        SubRating subRating = new SubRating();
        subRating.setName(CarBuyerApplication.getContext().getString(R.string.sub_rating_city_highway_overall_mpg));
        subRating.setValue(mTestedCarView.car.getTestRatings().getCityHighwayMPGDisplayValue());
        return subRating;
    }

    private SubRating getAnnualFuel(){
        SubRating subRating = new SubRating();
        subRating.setName(CarBuyerApplication.getContext().getString(R.string.sub_rating_annual_fuel));
        // Joins consumption and cost with a slash; for example, 500 and 1500 give "500/1500", with
        // each part inserted in its string form and no unit formatting added here.
        subRating.setValue(String.format("%s/%s", mTestedCarView.car.getAnnualFuelConsumption(), mTestedCarView.car.getAnnualFuelCost()));
        return subRating;
    }

    private SubRating getCruisingRange(){
        SubRating subRating = new SubRating();
        subRating.setName(CarBuyerApplication.getContext().getString(R.string.sub_rating_cruising_range));
        subRating.setValue(mTestedCarView.car.getCruisingRange());
        return subRating;
    }

    private SubRating getFuelCapacity(){
        SubRating subRating = new SubRating();
        subRating.setName(CarBuyerApplication.getContext().getString(R.string.sub_rating_fuel_capacity));
        CarSpec carSpec = mTestedCarView.car.getSpecById(CarSpec.SPEC_ID_FUEL_TANK_CAPACITY);
        // A missing tank capacity spec shows "--" instead of an empty value.
        subRating.setValue(carSpec!=null ? carSpec.getValueAsString() : "--");
        return subRating;
    }

    private SubRating getFuelType(){
        SubRating subRating = new SubRating();
        subRating.setName(CarBuyerApplication.getContext().getString(R.string.sub_rating_fuel_type));
        subRating.setValue(mTestedCarView.car.getFuelType());
        return subRating;
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return R.string.section_header_mileage;
    }
}
