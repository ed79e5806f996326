/*
 * Turns reliability data into list rows. One builder makes a fixed row from a survey overview, and
 * the other makes an expandable row from one year entry with a common-problems sub-rating. Each
 * builder sets the blob value first, then derives a description string and a show-dashes flag from
 * the source's own checks, and prepareView later applies them to the row layout. Expandable year
 * rows also register an animation listener that reports a tracking event when an expand finishes.
 * The event uses the trim name from setTrimName and the year captured at build time.
 */
package org.fenlador.carguide.objects;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.interfaces.RatingRowAnimationListener;

public class ReliabilityRating extends RatingExpandable {

    @SuppressWarnings("unused")
    private static final String TAG = ReliabilityRating.class.getSimpleName();
    private String mRatingDescription;
    private boolean mShouldBeExpandable = false;
    private boolean mShowDashes = false;
    private boolean mIsRedesign = false;
    private boolean mIsDiscontinued = false;
    private String mTrimName, mYear;

    /**
     * The blob value must be set before setRatingDescription, because that overload reads it back
     * through getBlobValue. Dashes show when the prediction is outside 1–5 and the model is not
     * new. For example, prediction 0 with text "Discontinued" shows dashes.
     */
    public static ReliabilityRating build(final Reliability.Overview overview) {
        ReliabilityRating rating = new ReliabilityRating();
        rating.setBlobValue(String.valueOf(overview.getNewCarPrediction()));
        rating.setName(overview.getName());
        rating.setRatingDescription(overview);

        rating.mShouldBeExpandable = false;
        rating.mShowDashes = !overview.hasValueToDisplay() && !overview.isNew();

        rating.mIsDiscontinued = overview.isDiscontinued();
        rating.setIsBlobRating(true);

        return rating;
    }

    /**
     * isCurrent swaps the year number for a fixed localized label. isRedesign is only stored, for
     * callers to read through isRedesign.
     */
    public static ReliabilityRating build(final Reliability.Years.Year year, boolean isCurrent, boolean isRedesign) {
        ReliabilityRating rating = new ReliabilityRating();
        rating.setBlobValue(String.valueOf(year.blob));

        rating.setName(isCurrent ? CarBuyerApplication.getContext().getString(R.string.reliability_current_year_rating_name)
                : String.valueOf(year.theYear));
        rating.mIsRedesign = isRedesign;

        rating.mShouldBeExpandable = true;
        rating.setRatingDescription(year);
        // New years never show dashes. Other years show dashes when they have no usable data or
        // are marked as not existing. For displayValue "-", both hasData and modelExist are false,
        // so dashes show.
        rating.mShowDashes = !year.isNew() && (!year.hasData() || !year.modelExist());
        rating.setIsBlobRating(true);
        // Passes null when the year has no common problems.
        rating.addSubRating(buildSubratingForYear(year));

        // isCanExpand is checked after the sub-rating is added. Only rows that can expand get the
        // year and the tracking listener.
        if (rating.isCanExpand()) {
            //we will track these ratings only when we expand it
            rating.mYear = String.valueOf(year.theYear);
            rating.addAnimationListeners(rating.mRatingRowAnimationListener);
        }

        return rating;
    }

    /**
     * Builds one text block: a localized heading, then one tab-indented "system : problem" line
     * per problem, in the map's key order. For example, {Brakes=[Noise, Wear]} yields the heading
     * plus two lines.
     */
    private static ReliabilitySubRating buildSubratingForYear(final Reliability.Years.Year year) {
        if (year.mCommonProblems != null && !year.mCommonProblems.isEmpty()) {
            ReliabilitySubRating subRating = new ReliabilitySubRating();
            StringBuilder value = new StringBuilder();
            value.append(CarBuyerApplication.getContext()
                    .getResources().getString(R.string.reliability_common_problems));
            for (String system : year.mCommonProblems.keySet()) {
                for (String problem : year.mCommonProblems.get(system)) {
                    value.append("\n\t").append(system).append(" : ").append(problem);
                }
            }
            subRating.setValue(value.toString());
            return subRating;
        }
        return null;
    }

    /**
     * A new model shows its prediction display value in upper case, or an empty string when that
     * value is null. For any other model, the text comes from the blob, and a non-numeric blob is
     * read as 0. A prediction outside 1–5 ends in the NA text in both branches, because
     * getReliabilityBlobDescription maps such values to it.
     */
    private void setRatingDescription(final Reliability.Overview overview) {
        if (overview.isNew()) {
            setRatingDescription(overview.getNewCarPredictionDisplayValue() != null ? overview.getNewCarPredictionDisplayValue().toUpperCase() : "");
        } else {
            if (overview.hasValueToDisplay() || !overview.hasAnyHistoricalData()) {
                setRatingDescription(getReliabilityBlobDescription(NumberUtils.isNumber(getBlobValue())
                        ? NumberUtils.toInt(getBlobValue()) : 0));
            } else {
                setRatingDescription(CarBuyerApplication.getContext().getString(R.string.reliability_na_rating));
            }
        }
    }

    /**
     * There are three outcomes. An existing model without usable data shows its display value if
     * it is new, and NA otherwise. A displayValue of "-" shows the not-exist text. Any other entry
     * maps its blob through getReliabilityBlobDescription, so blob 0 with data still yields NA.
     */
    private void setRatingDescription(final Reliability.Years.Year year) {
        if (!year.hasData() && year.modelExist()) {
            //no usable data: new models show their display value, the rest show NA
            if (year.isNew() && year.displayValue != null && !year.displayValue.isEmpty()) {
                setRatingDescription(year.displayValue);
            } else {
                setRatingDescription(CarBuyerApplication.getContext().getString(R.string.reliability_na_rating));
            }
        } else {
            if (!year.modelExist()) {
                setRatingDescription(CarBuyerApplication.getContext().getString(R.string.reliability_not_exist_rating));
            } else {
                setRatingDescription(getReliabilityBlobDescription(year.blob));
            }
        }
    }

    /**
     * Must be called before the row is expanded, or the tracking call receives a null trim name.
     */
    public void setTrimName(String mTrimName) {
        this.mTrimName = mTrimName;
    }

    @Override
    public String getRatingDescription() {
        return mRatingDescription;
    }

    public void setRatingDescription(String mRatingDescription) {
        this.mRatingDescription = mRatingDescription;
    }

    @Override
    public int getRowLayoutId() {
        return R.layout.reliability_rating_row;
    }

    public boolean isRedesign() {
        return mIsRedesign;
    }

    public boolean isDiscontinued() {
        return mIsDiscontinued;
    }

    /**
     * Maps 1–5 to localized rating texts. Any other value, including 0 and negatives, gets the NA
     * text.
     */
    public static String getReliabilityBlobDescription(int ratingValue) {
        switch (ratingValue) {
            case 1:
                return CarBuyerApplication.getContext().getString(R.string.reliability_1_rating);
            case 2:
                return CarBuyerApplication.getContext().getString(R.string.reliability_2_rating);
            case 3:
                return CarBuyerApplication.getContext().getString(R.string.reliability_3_rating);
            case 4:
                return CarBuyerApplication.getContext().getString(R.string.reliability_4_rating);
            case 5:
                return CarBuyerApplication.getContext().getString(R.string.reliability_5_rating);
            default:
                return CarBuyerApplication.getContext().getString(R.string.reliability_na_rating);
        }
    }

    /**
     * Runs the parent setup first, then writes the description in US-locale upper case so casing
     * does not vary with the device language.
     */
    @Override
    public View prepareView(View parent) {
        parent = super.prepareView(parent);

        //Set Rating description into rating
        TextView textView = (TextView) parent.findViewById(getRatingDescriptionTextId());
        if (textView != null) {
            textView.setText(getRatingDescription().toUpperCase(Locale.US));
            textView.setVisibility(View.VISIBLE);
        }

        //show the N/A text when there is no value to display
        TextView textReliabilityNA = (TextView) parent.findViewById(R.id.text_reliability_na);
        ImageView ratingBlob = (ImageView) parent.findViewById(getRatingBlobId());
        // The NA text follows mShowDashes alone. When both the NA text and the blob end up GONE,
        // the blob becomes INVISIBLE so the row keeps its spacing.
        if (textReliabilityNA != null && mShowDashes) {
            textReliabilityNA.setVisibility(View.VISIBLE);
        } else if (textReliabilityNA != null) {
            textReliabilityNA.setVisibility(View.GONE);
        }
        //if neither the N/A text nor the blob is shown, keep the blob's space in the row
        if (textReliabilityNA != null && textReliabilityNA.getVisibility() == View.GONE
                &&  ratingBlob != null && ratingBlob.getVisibility() == View.GONE) {
            ratingBlob.setVisibility(View.INVISIBLE);
        }

        // Overview rows hide the expand icon. The layout must contain that view, because the
        // lookup result is used without a null check.
        if (!mShouldBeExpandable) {
            parent.findViewById(getExpandIconId()).setVisibility(View.GONE);
        }
        return parent;
    }


    /**
     * Fixed answers: this row never shows a numeric value beside the blob, and it reports 0
     * instead of a text-value view id.
     */
    public boolean isBlobWithValueRating() {
        return false;
    }
    @SuppressWarnings("SameReturnValue")
    public int getRatingTextValueId() {
        return 0;
    }

    /**
     * Held as a field so each rating's listener reads that rating's own trim name and year.
     */
    private RatingRowAnimationListener mRatingRowAnimationListener = new RatingRowAnimationListener() {
        @Override
        public void onSubratingsAnimationRepeat(Animation animation, View animatedView, int mode) {
            //Nothing to do
        }

        @Override
        public void onSubratingsAnimationEnd(Animation animation, View animatedView, int mode) {
            // Tracks only when an expand ends, so one open of the row is counted once.
            if (mode == RatingRowAnimationListener.EXPAND) {
                FlurryHelper.trackCommonProblemsViewOpened(mTrimName, mYear);
            }
        }
    };
}
