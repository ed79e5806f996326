/*
 * Builds the road-test score row for a car, as either a plain row or an expandable-style row that
 * never expands. Both factory methods go through one private constructor that fixes the name and
 * the layout choice. prepareView fills a progress bar with the score and its min–max range, or
 * shows a no-value text when the score is missing. prepareView does not call the parent's version,
 * and the blob, description and text-value view ids are all 0.
 */
package org.fenlador.carguide.objects;

import android.view.View;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.newapi.models.Car;
import org.fenlador.carguide.views.CROverallProgressBar;

public class RoadTestScoreRating extends RatingExpandable {
    private Car mCar;
    private boolean mAsExpandable;

    /**
     * Private; use buildAsSimpleRating or buildAsExpandableRating, which choose the layout.
     */
    private RoadTestScoreRating(final Car car, final boolean asExpandable) {
        setName(CarBuyerApplication.getContext().getString(R.string.road_test_score_rating_name));
        mCar = car;
        setIsBlobRating(false);
        mAsExpandable = asExpandable;
    }

    public static Rating buildAsSimpleRating(final Car car) {
        return new RoadTestScoreRating(car, false);
    }

    public static RatingExpandable buildAsExpandableRating(final Car car) {
        return new RoadTestScoreRating(car, true);
    }

    @Override
    public int getRowLayoutId() {
        return mAsExpandable ? R.layout.item_rating_expandable_road_test_score_for_trim
                : R.layout.item_rating_road_test_score_for_trim;
    }

    /**
     * Always false, so the expandable layout only lends its row style. prepareView keeps the
     * expand icon's space but hides it.
     */
    @Override
    public boolean isCanExpand() {
        return false;
    }

    @Override
    public View prepareView(final View parent) {
        CROverallProgressBar roadTestProgressBar = (CROverallProgressBar) parent.findViewById(R.id.overall_progress_bar);
        if (roadTestProgressBar != null) {
            roadTestProgressBar.setAnimateAppearance(false);
            // A score of 0 or less counts as missing.
            if (mCar != null && mCar.getRoadTestScore() > 0) {
                // A min or max of 0 or less falls back to the score itself. For example, a score
                // of 72.4 with no range gives a min and max of 72, so the range display is turned
                // off because both ends match.
                roadTestProgressBar.setMinMaxValues(Math.round((mCar.getRoadTestScoreMin() > 0) ? mCar.getRoadTestScoreMin() : mCar.getRoadTestScore()),
                        Math.round((mCar.getRoadTestScoreMax() > 0) ? mCar.getRoadTestScoreMax() : mCar.getRoadTestScore()));
                roadTestProgressBar.setDisplayMinMaxProgressValues(roadTestProgressBar.getProgressValues()[0] != roadTestProgressBar.getProgressValues()[1]);
                roadTestProgressBar.setCurrentProgress(Math.round(mCar.getRoadTestScore()));
                if (parent.findViewById(R.id.text_no_value) != null) {
                    parent.findViewById(R.id.text_no_value).setVisibility(View.GONE);
                }
            } else {
                roadTestProgressBar.setVisibility(View.GONE);
                if (parent.findViewById(R.id.text_no_value) != null) {
                    parent.findViewById(R.id.text_no_value).setVisibility(View.VISIBLE);
                }
            }
        }
        if (mAsExpandable && parent.findViewById(getExpandIconId()) != null) {
            //hide the expand icon but keep its space
            parent.findViewById(getExpandIconId()).setVisibility(View.INVISIBLE);
        }
        return parent;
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
}
