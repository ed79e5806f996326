/*
 * Builds the report card section from the tested car, its model and its model year. It adds a road
 * test score row, predicted reliability and owner satisfaction, plus a crash test row for model
 * years flagged with a subpar crash test. The section is shown only when the tested car view has a
 * non-empty ratings collection, and needToAnimate checks that same condition.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.helpers.RatingsHelper;
import org.fenlador.carguide.objects.Rating;
import org.fenlador.carguide.objects.ReliabilitySatisfactionRatingExpandable;
import org.fenlador.carguide.objects.RoadTestScoreRating;
import org.fenlador.carguide.objects.SubparCrashTestRating;
import org.fenlador.carguide.objects.TestedCarView;

public class TrimDetailsReportCardFragment extends RatingsFragment {
    private TestedCarView mTestedCarView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
        }

        // A null or an empty ratings collection both hide the section; only a non-empty one lets
        // the rows be built.
        if (mTestedCarView != null && mTestedCarView.ratings != null && !mTestedCarView.ratings.isEmpty()) {

            List<Rating> ratingExpandableList = new ArrayList<Rating>();

            ratingExpandableList.add(RoadTestScoreRating.buildAsExpandableRating(mTestedCarView.car));
            // Reliability and satisfaction each get a fresh
            // ReliabilitySatisfactionRatingExpandable, passed to RatingsHelper along with the
            // model's score or blob value.
            ratingExpandableList.add(RatingsHelper.getPredictedReliability(new ReliabilitySatisfactionRatingExpandable(), mTestedCarView.model.getPredictedReliabilityScore()));
            ratingExpandableList.add(RatingsHelper.getOwnerSatisfaction(new ReliabilitySatisfactionRatingExpandable(), mTestedCarView.model.getOwnerSatisfactionBlobValue()));

            // The subpar crash row is appended last, and only when the model year reports a subpar
            // crash test.
            if(mTestedCarView.modelYear.isSubparCrashTest()){
                ratingExpandableList.add(SubparCrashTestRating.buildAsExpandableRating(true));
            }

            fillRatings(ratingExpandableList);
        } else {
            // Hides the view passed in rather than getView(), so no null check is needed here.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean needToAnimate() {
        return mTestedCarView != null && mTestedCarView.ratings != null && !mTestedCarView.ratings.isEmpty();
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return R.string.section_header_report_card;
    }
}
