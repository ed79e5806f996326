/*
 * Holds a car's test results as ratings per category, each with its own list of tests, plus
 * overall and road-test scores kept as doubles and exposed as rounded ints. Fuel-economy figures
 * go through getTestFromRating, then getRatingByID, then Rating.getTestByID. A miss at any step
 * gives -1 from the MPG getters and "--" from their display forms. Rating and Test are inner
 * classes, and every type here is Serializable.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TestRatings implements Serializable {
    private List<Rating> ratings;
    private double roadTestScore;
    private double overallTestScore;

    private int mOverallMPGDisplayValue;

    /**
     * Math.round rounds half up, so a stored 84.5 is returned as 85.
     */
    public int getRoadTestScore() {
        return (int) Math.round(roadTestScore);
    }

    public int getOverallTestScore() {
        return (int) Math.round(overallTestScore);
    }

    /**
     * Finds the overall-MPG test inside the fuel-economy rating. It returns -1 when either the
     * rating or the test is absent, so a missing value is not confused with a real one.
     */
    public int getOverallMPGValue() {
        Test test = getTestFromRating(
                Rating.RATING_ID_FUEL_ECONOMY,
                Test.TEST_ID_OVERALL_MPG
        );
        return test != null ? test.getTestValueAsInt() : -1;
    }

    /**
     * Any value not above zero, including the -1 missing marker, shows as "--".
     */
    public String getOverallMPGDisplayValue() {
        int mpgValue = getOverallMPGValue();
        if (mpgValue > 0) {
            return String.valueOf(mpgValue);
        } else {
            return "--";
        }
    }

    public int getHighwayMPG() {
        Test test = getTestFromRating(
                Rating.RATING_ID_FUEL_ECONOMY,
                Test.TEST_ID_HIGHWAY_MPG
        );
        return test != null ? test.getTestValueAsInt() : -1;
    }

    public int getCityMPG() {
        Test test = getTestFromRating(
                Rating.RATING_ID_FUEL_ECONOMY,
                Test.TEST_ID_CITY_MPG
        );
        return test != null ? test.getTestValueAsInt() : -1;
    }

    private String getCityMPGDisplayValue() {
        int value = getCityMPG();
        if (value > 0) {
            return String.valueOf(value);
        }

        return "--";
    }

    private String getHighwayMPGDisplayValue() {
        int value = getHighwayMPG();
        if (value > 0) {
            return String.valueOf(value);
        }

        return "--";
    }

    /**
     * Joins the two display values with a slash, so city 22 with no highway test gives "22/--".
     */
    public String getCityHighwayMPGDisplayValue() {
        return String.format(Locale.US, "%s/%s",
                getCityMPGDisplayValue(),
                getHighwayMPGDisplayValue());
    }


    public class Rating implements Serializable {
        /**
         * Known rating category ids. Of these, only the fuel-economy id is used in this file.
         */
        public static final int RATING_ID_ACCELERATION = 1,
                RATING_ID_TRANSMISSION = 2, RATING_ID_ROUTINE_HANDL = 3,
                RATING_ID_EMERGENCY_HANDL = 4, RATING_ID_BRAKING = 5,
                RATING_ID_RIDE = 6, RATING_ID_NOISE = 8, RATING_ID_DRIVING_POSITION = 9,
                RATING_ID_FRONT_SEAT_COMFORT = 10, RATING_ID_REAR_SEAT_COMFORT = 11,
                RATING_ID_THIRD_SEAT_COMFORT = 12, RATING_ID_CLIMATE_SYSTEM = 13,
                RATING_ID_FRONT_ACCESS = 14, RATING_ID_REAR_ACCESS = 15,
                RATING_ID_THIRD_ACCESS = 16, RATING_ID_CONTROLS_AND_DISPLAY = 17,
                RATING_ID_TRUNK_AND_CARGO = 18, RATING_ID_FUEL_ECONOMY = 19,
                RATING_ID_FIT_AND_FINISH = 22, RATING_ID_HEADLIGHTS = 31,
                RATING_ID_ACCIDENT_AVOID = 1001;

        private int testRatingId;
        private String testRatingName;
        private double compositeRatingScore;
        private List<Test> tests;

        public int getCompositeRatingScoreAsInt() {
            return (int) Math.round(compositeRatingScore);
        }

        /**
         * A linear scan that returns the first non-null test with a matching id. A null or empty
         * list, or no match, gives null, and duplicates after the first are never reached.
         */
        public Test getTestByID(int testId) {
            if (tests == null || tests.isEmpty()) {
                return null;
            }

            for (Test test : tests) {
                if (test != null && test.testId == testId) {
                    return test;
                }
            }

            return null;
        }
    }

    public class Test implements Serializable {
        /**
         * The performance test ids are public. The MPG ids below are private but still reachable
         * from the enclosing class, which uses them for its fuel-economy lookups.
         */
        public static final int TEST_ID_0_TO_30_MPH = 1, TEST_ID_0_TO_60_MPH = 2,
                TEST_ID_45_TO_65_MPH = 3, TEST_ID_QUARTER_MILE_SEC = 4,
                TEST_ID_QUARTER_MILE_MPH = 5, TEST_ID_BRAKING_DRY = 102,
                TEST_ID_BRAKING_WET = 106, TEST_ID_AVOIDANCE_SPEED = 203;
        private static final int TEST_ID_OVERALL_MPG = 1905, TEST_ID_CITY_MPG = 1901,
                TEST_ID_HIGHWAY_MPG = 1902;

        private int testId;
        private String testName;
        private double testRatingScore;
        private double testRatingValue;

        public int getTestScoreAsInt() {
            return (int) Math.round(testRatingScore);
        }

        public double getTestValueAsDouble() {
            return testRatingValue;
        }

        public int getTestValueAsInt() {
            return (int) Math.round(testRatingValue);
        }

        /**
         * Uses US grouping, at most the given number of fraction digits, no forced trailing zeros
         * and half-up rounding. For example, 1234.5 with 0 digits gives "1,235" and 27.0 gives
         * "27". Exactly 0.0 is shown as "--".
         */
        public String getTestValueAsString(int maximumFractionDigits) {
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMaximumFractionDigits(maximumFractionDigits);
            formatter.setMinimumFractionDigits(0);
            formatter.setRoundingMode(RoundingMode.HALF_UP);

            if (testRatingValue != 0.0)
                return formatter.format(testRatingValue);
            else return "--";
        }

    }

    /**
     * Returns the first non-null rating with the given id, or null for a null or empty list or
     * when nothing matches.
     */
    public Rating getRatingByID(int ratingId) {
        if (ratings == null || ratings.isEmpty()) {
            return null;
        }

        for (Rating rating : ratings) {
            if (rating != null && rating.testRatingId == ratingId) {
                return rating;
            }
        }

        return null;
    }

    /**
     * Non-positive ids return null before any search. Otherwise it resolves the rating and then
     * the test inside it, returning null at either miss.
     */
    private Test getTestFromRating(int ratingId, int testId) {
        if (ratingId <= 0 || testId <= 0) {
            return null;
        }

        Rating rating = getRatingByID(ratingId);
        if (rating == null) {
            return null;
        }

        return rating.getTestByID(testId);
    }

}
