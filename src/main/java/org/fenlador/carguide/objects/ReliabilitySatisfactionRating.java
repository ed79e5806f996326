/*
 * Shows a reliability score as a 0–100 progress view, with an NA view when no score is usable. The
 * survey builder clamps the score into 0–100 and turns off blob conversion, so prepareView uses
 * the stored value directly. With conversion left on, the row instead scales the inherited 1–5
 * blob value by 20. The title, footer texts and value are only applied to the layout when
 * prepareView runs.
 */
package org.fenlador.carguide.objects;

import android.support.annotation.NonNull;
import android.view.View;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.newapi.helpers.RatingsHelper;
import org.fenlador.carguide.newapi.models.ReliabilitySurveyResponse;
import org.fenlador.carguide.views.CarReliabilitySatisfactionProgress;

public class ReliabilitySatisfactionRating extends Rating {

    private String mTitle;
    private String mMinText, mMaxText;
    private boolean mConvertFromBlob = true;
    private int mValue;

    /**
     * setValue must run before setRatingDescription, which reads mValue to pick the description.
     * For example, a score of 130 is stored as 100 and described from 100.
     */
    public static ReliabilitySatisfactionRating build(@NonNull ReliabilitySurveyResponse.ReliabilitySurvey survey, @NonNull final String name) {
        ReliabilitySatisfactionRating rating = new ReliabilitySatisfactionRating();
        rating.setValue(survey.getReliabilityScoreInt() < 0 ? 0 :
                survey.getReliabilityScoreInt() > 100 ? 100 : survey.getReliabilityScoreInt());
        rating.setName(name);
        rating.setRatingDescription(survey);

        rating.mConvertFromBlob = false;
        rating.mMinText = "0";
        rating.mMaxText = "100";
        rating.setIsBlobRating(true);

        return rating;
    }

    /**
     * A survey without a score gets the NA title, even though mValue already holds its clamped
     * score.
     */
    private void setRatingDescription(final ReliabilitySurveyResponse.ReliabilitySurvey survey) {
        if (!survey.hasScore()) {
            mTitle = CarBuyerApplication.getContext().getString(R.string.reliability_na_rating);
        } else {
            mTitle = RatingsHelper.getReliabilityDescriptionForPercents(mValue);
        }
    }

    @Override
    public String getBlobIconName() {
        //because we do not show the blob rating
        return null;
    }

    public void setMinText(String minText) {
        mMinText = minText;
    }

    public void setMaxText(String maxText) {
        mMaxText = maxText;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setConvertFromBlob(boolean convertFromBlob) {
        mConvertFromBlob = convertFromBlob;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public int getRowLayoutId() {
        return R.layout.reliability_satisfaction_rating;
    }

    @Override
    public View prepareView(View parent) {
        parent = super.prepareView(parent);
        View naView = parent.findViewById(R.id.crsp_na_view);
        CarReliabilitySatisfactionProgress progress = (CarReliabilitySatisfactionProgress) parent.findViewById(R.id.crsp_view);
        // In direct mode, a value of 0 hides the progress view and shows NA instead. That 0 can be
        // a real zero or a clamped negative.
        if (!mConvertFromBlob) {
            if (progress != null) {
                progress.setFooterMinText(mMinText);
                progress.setFooterMaxText(mMaxText);
                progress.setTitleText(mTitle);
                progress.setMaxValue(100);
                progress.setValue(mValue < 0 ? 0 : mValue > 100 ? 100 : mValue);

                progress.setVisibility(View.VISIBLE);
                if (progress.getCurrentValue() == 0) {
                    progress.setVisibility(View.GONE);
                }
            }
            if (naView != null) {
                // NA shows only when the progress view exists and holds 0. Without a progress
                // view, the NA view is hidden.
                if (progress != null && progress.getCurrentValue() == 0) {
                    naView.setVisibility(View.VISIBLE);
                } else {
                    naView.setVisibility(View.GONE);
                }
            }
        } else {
            // Blob mode shows progress only for blob values 1 through 5. Zero, negatives and
            // larger values show NA.
            if (super.integerBlobValue() > 0 && super.integerBlobValue() <= 5) {
                if (progress != null) {
                    progress.setFooterMinText(mMinText);
                    progress.setFooterMaxText(mMaxText);
                    progress.setTitleText(mTitle);
                    progress.setMaxValue(100);
                    progress.setValue(convertBlobToInteger());

                    progress.setVisibility(View.VISIBLE);
                }
                if (naView != null) {
                    naView.setVisibility(View.GONE);
                }
            } else {
                if (naView != null) {
                    naView.setVisibility(View.VISIBLE);
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        }
        return parent;
    }

    /**
     * Scales a 1–5 blob to percent, so 3 becomes 60 and 5 becomes 100. The clamp covers values
     * outside that range.
     */
    private int convertBlobToInteger() {

        int calculatedValue = (super.integerBlobValue()) * 20;

        //it is just in case
        if (calculatedValue < 0) {
            calculatedValue = 0;
        } else if (calculatedValue > 100) {
            calculatedValue = 100;
        }


        return calculatedValue;
    }
}
