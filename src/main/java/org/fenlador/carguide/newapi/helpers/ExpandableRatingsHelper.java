/*
 * Fluent builder that turns a Car's test ratings and specs into a list of RatingExpandable rows,
 * each of which can hold SubRating children. The carRating, specAsRating and valueAsRating methods
 * append a new row. The carSubRating and specAsSubRating methods attach to the last row appended,
 * so a rating must be added before any sub-rating. Missing ratings, tests or specs, and markers
 * such as "NA" or "-1", are shown as EMPTY_RATING_VALUE. Blob rows whose value is not all digits
 * get the blob value "-1". build returns the list, or null if nothing was added.
 */
package org.fenlador.carguide.newapi.helpers;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.newapi.models.Car;
import org.fenlador.carguide.newapi.models.CarSpec;
import org.fenlador.carguide.newapi.models.TestRatings;
import org.fenlador.carguide.objects.RatingExpandable;
import org.fenlador.carguide.objects.SubRating;

public class ExpandableRatingsHelper {

	/**
	 * Placeholder shown for any missing or not-available value.
	 */
	public static final String EMPTY_RATING_VALUE = "--";
	private Car mCar;
	/**
	 * Created lazily by getRatings on the first add, so it is null until a row exists.
	 */
	private List<RatingExpandable> mRatings;

	public ExpandableRatingsHelper(final Car car) {
		mCar = car;

	}

	/**
	 * mCar and its test ratings must be non-null; when no rating matches the id, the overload
	 * below receives null and renders it as a missing value.
	 */
	public ExpandableRatingsHelper carRating(final int nameRes, final int ratingId) {
		TestRatings.Rating rating = mCar.getTestRatings().getRatingByID(
				ratingId);
		return carRating(nameRes, rating);
	}

	/**
	 * Builds a blob row from the composite score; a null rating gives "--", which fails the digits
	 * check and becomes blob value "-1", and a negative score such as "-3" also becomes "-1".
	 */
	public ExpandableRatingsHelper carRating(final int nameRes,
            final TestRatings.Rating rating) {
		final RatingExpandable ratingExpandable = getRatingExpandable(
	            CarBuyerApplication.getContext().getString(nameRes),
	            rating != null ? String.valueOf(rating
	                    .getCompositeRatingScoreAsInt()) : EMPTY_RATING_VALUE,
	                    true);
		addRating(ratingExpandable);
		return this;
	}

	/**
	 * Adds a non-blob sub-rating formatted by getTestValueAsString(1), or "--" when the rating or
	 * the test is missing; it throws NullPointerException if no row was added, because
	 * getLastExpandable returns null.
	 */
	public ExpandableRatingsHelper carSubRating(final int nameRes,
            final int ratingId, final int testId) {
        final String name = CarBuyerApplication.getContext().getString(nameRes);
        final TestRatings.Rating rating = mCar.getTestRatings().getRatingByID(
                ratingId);
        final TestRatings.Test test = rating != null ? rating
                .getTestByID(testId) : null;
        final String value = test != null ? test.getTestValueAsString(1)
                : EMPTY_RATING_VALUE;
        final SubRating subRating = getSubRating(name, value, false);
        getLastExpandable().addSubRating(subRating);
        return this;
    }

	/**
	 * Adds a spec value with one decimal place as a non-blob sub-rating on the last row; it needs
	 * at least one prior rating, like carSubRating.
	 */
	public ExpandableRatingsHelper specAsSubRating(final int nameRes,
            final long specId) {
        final CarSpec carSpec = mCar.getSpecById(specId);
        final String name = CarBuyerApplication.getContext().getString(nameRes);
        final String value = carSpec != null ? carSpec
                .getValueAsFormattedDoubleString(1) : EMPTY_RATING_VALUE;
        getLastExpandable().addSubRating(
                getSubRating(name, value, false));
        return this;
	}

	/**
	 * Adds a spec value with one decimal place as a new non-blob top-level row, or "--" when the
	 * car has no spec with that id.
	 */
	public ExpandableRatingsHelper specAsRating(final int nameRes,
            final long specId) {
        final CarSpec carSpec = mCar.getSpecById(specId);
        addRating(getRatingExpandable(CarBuyerApplication.getContext()
                .getString(nameRes), (carSpec != null ? carSpec
                .getValueAsFormattedDoubleString(1) : EMPTY_RATING_VALUE),
                false));

        return this;
	}

	/**
	 * A null or empty value becomes "--" first; with isBlob true, that value then becomes blob
	 * value "-1".
	 */
	public ExpandableRatingsHelper valueAsRating(int nameRes, String value,
			boolean isBlob) {
        String ratingValue = StringUtils.isEmpty(value) ? EMPTY_RATING_VALUE
                : value;
		final RatingExpandable ratingExpandable = getRatingExpandable(
                CarBuyerApplication.getContext().getString(nameRes), ratingValue,
                isBlob);
		addRating(ratingExpandable);
		return this;
	}

	/**
	 * A blob row keeps the value only when it is all digits, so "4" stays "4" while "4.5" or "--"
	 * become "-1". A non-blob row maps the not-available markers to "--" and keeps any other text
	 * unchanged.
	 */
	private RatingExpandable getRatingExpandable(String name, String value,
			boolean isBlobRating) {
		RatingExpandable ratingExpandable = makeRatingExpandable();
		ratingExpandable.setIsBlobRating(isBlobRating);
		ratingExpandable.setName(name);
		if (isBlobRating) {
			if (NumberUtils.isDigits(value)) {
				ratingExpandable.setBlobValue(value);

			} else {
				ratingExpandable
						.setBlobValue("-1");

			}
		} else {
			ratingExpandable
					.setValue(isNotAvailable(value) ? EMPTY_RATING_VALUE
							: value);
		}
		return ratingExpandable;

	}

	/**
	 * Protected factory, so a subclass can supply a RatingExpandable subtype for every row.
	 */
	protected RatingExpandable makeRatingExpandable() {
		return new RatingExpandable();
	}

	/**
	 * Applies the same value rules as getRatingExpandable but builds a SubRating; every caller in
	 * this class passes isBlobRating false.
	 */
	private SubRating getSubRating(String name, String value,
			boolean isBlobRating) {
		SubRating subRating = new SubRating();
		subRating.setName(name);
		subRating.setIsBlobRating(isBlobRating);
		if (isBlobRating) {
			if (NumberUtils.isDigits(value)) {
				subRating.setBlobValue(value);
			} else {
				subRating
						.setBlobValue("-1");
			}
		} else {
			subRating.setValue(isNotAvailable(value) ? EMPTY_RATING_VALUE
					: value);
		}
		return subRating;
	}

	/**
	 * Returns "--" for a not-available value and returns non-numeric text unchanged. A number is
	 * formatted with at most numbersAfterDot decimals, rounding half up and dropping trailing
	 * zeros. For example, "3.456" with 2 builds the pattern "#.##" and gives "3.46", "3.0" gives
	 * "3", and 0 decimals builds "#" and gives a whole number.
	 */
	public String getValueAsString(String value, int numbersAfterDot) {

		if (isNotAvailable(value)) {
			return EMPTY_RATING_VALUE;
		} else if (!NumberUtils.isNumber(value)) {
			return value;
		}
		Double dbl = NumberUtils.createDouble(value);
		StringBuilder sb = new StringBuilder();
		sb.append("#");
		for (int i = 1; i <= numbersAfterDot; i++) {
			if (i == 1) {
				sb.append(".");
			}
			sb.append("#");
		}
		DecimalFormat format = new DecimalFormat(sb.toString());
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(dbl);
	}

	/**
	 * String.matches must match the whole string, so only exactly "Not Available", "-2", "-1" or
	 * "NA" count here; "-10" is kept as a value.
	 */
	private boolean isNotAvailable(String value) {
		return value == null || value.length() == 0
				|| value.matches("Not Available|-2|-1|NA");
	}

	/**
	 * Before the first add this returns null; once the list exists it is never empty, because the
	 * list is only created while adding a row.
	 */
	public RatingExpandable getLastExpandable() {
		return mRatings == null ? null : getRatings().get(getRatings().size()-1);
	}

	/**
	 * Returns the internal list itself, or null when no rating was added.
	 */
	public List<RatingExpandable> build() {
		return mRatings;
	}

	private List<RatingExpandable> getRatings() {
		if (mRatings == null) {
			mRatings = new ArrayList<>();
		}
		return mRatings;
	}

	private void addRating(final RatingExpandable ratingExpandable) {
		getRatings().add(ratingExpandable);
	}
}
