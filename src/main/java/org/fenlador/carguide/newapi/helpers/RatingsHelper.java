/*
 * Static helpers that fill a caller-supplied Rating or ReliabilitySatisfactionRating with a
 * localized name, a blob flag and a value for one specific rating, then return the same instance
 * for chaining. Names and min/max labels come from string resources through the application
 * context.
 */
package org.fenlador.carguide.newapi.helpers;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.Rating;
import org.fenlador.carguide.objects.ReliabilityRating;
import org.fenlador.carguide.objects.ReliabilitySatisfactionRating;

public class RatingsHelper {

	/**
	 * Builds a non-blob rating; values of zero or below show as "--", so 0 gives "--" and 27 gives
	 * "27".
	 */
	public static <T extends Rating> T buildOverallMPG(final T rating, int value) {
		rating.setName(CarBuyerApplication.getContext().getString(R.string.rating_name_cr_overall_mpg));
		rating.setIsBlobRating(false);
		rating.setValue(value > 0 ? String.valueOf(value) : "--");
		return rating;
	}
	/**
	 * Stores the percentage clamped to 0–100, so -5 becomes 0 and 130 becomes 100, with
	 * convertFromBlob false. The title is computed from the raw value, so 130 takes the level-0
	 * description while the stored value is 100.
	 */
	public static <T extends ReliabilitySatisfactionRating> T getPredictedReliability(final T rating, int value) {
		rating.setName(CarBuyerApplication.getContext().getString(R.string.rating_name_predicted_reliability));
		rating.setIsBlobRating(true);
		rating.setBlobValue("0");
		int clampedValue = (value < 0) ? 0 : (value > 100) ? 100 : value;
        rating.setValue(clampedValue);
        rating.setMinText("0");
        rating.setMaxText("100");
		rating.setConvertFromBlob(false);
		rating.setTitle(getReliabilityDescriptionForPercents(value));
		return rating;
	}

	/**
	 * The final blob value is the given value as a string, and convertFromBlob is true; the title
	 * comes from Rating.getRatingDescription with the same value.
	 */
	public static <T extends ReliabilitySatisfactionRating> T getOwnerSatisfaction(final T rating, int value) {
		rating.setName(CarBuyerApplication.getContext().getString(R.string.rating_name_owner_satisfaction));
		rating.setIsBlobRating(true);
		rating.setBlobValue("0");
		rating.setBlobValue(String.valueOf(value));
        rating.setMinText(CarBuyerApplication.getContext().getString(R.string.owner_satisfaction_min_text));
        rating.setMaxText(CarBuyerApplication.getContext().getString(R.string.owner_satisfaction_max_text));
		rating.setTitle(Rating.getRatingDescription(value));
		rating.setConvertFromBlob(true);
		return rating;
	}

	/**
	 * Sorts a percentage into five 20-point levels with inclusive upper bounds: 1–20 gives 1,
	 * 21–40 gives 2, 41–60 gives 3, 61–80 gives 4 and 81–100 gives 5. Zero, negative values and
	 * values above 100 give 0.
	 */
	public static String getReliabilityDescriptionForPercents(int value) {
		int level;
		if (value > 0 && value <= 20) {
			level = 1;
		} else if (value > 20 && value <= 40) {
			level = 2;
		} else if (value > 40 && value <= 60) {
			level = 3;
		} else if (value > 60 && value <= 80) {
			level = 4;
		} else if (value > 80 && value <= 100) {
			level = 5;
		} else {
			level = 0;
		}
		return ReliabilityRating.getReliabilityBlobDescription(level);

	}
	/**
	 * Builds a blob rating whose blob value is the given level as a string, with no range check.
	 */
	public static <T extends Rating>  T buildFrontCrashRating(final T rating, int level){
		rating.setName(CarBuyerApplication.getContext().getString(R.string.front_crash_prevention_rating_name));
		rating.setIsBlobRating(true);
		rating.setBlobValue(String.valueOf(level));
		return rating;
	}
}
