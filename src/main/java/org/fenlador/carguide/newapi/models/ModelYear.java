/*
 * Holds the detail data for one model year: expert review texts, price, crash test ratings, safety
 * specs, alerts, owner satisfaction, reliability, reported fuel economy, cars and image. Public
 * methods turn the nested private holders into display values using null-safe lookups. Missing
 * text gives "--" or null, and missing integer ratings give -1. The crash-safety and
 * frontal-crash-prevention lists are built by walking the Spec enum values. Each Spec is filled
 * from the first crash rating entry or from a safety spec found by id. Review text is assembled as
 * HTML with bold section headers and padded lists.
 */
package org.fenlador.carguide.newapi.models;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.objects.Spec;

public class ModelYear extends ModelYearResponseItem implements Serializable {

    /**
     * The placeholder returned by the price, spec and MPG methods whenever a value is missing or
     * marked NA.
     */
    public static final String VALUE_NA = "--";
    /**
     * Only the first element of this list is ever read, in parseCrashSafetySpec.
     */
    private List<CrashTestRatings> crashTestRatings;
    /**
     * Entries are found by id through indexOf, which relies on SafetySpec.equals comparing only
     * safetySpecId.
     */
    private List<SafetySpec> modelYearSafetySpecs;
    private ModelYearSpecs modelYearSpecs;
    private ModelYearAlerts modelYearAlerts;
    private ExpertReviews expertReviews;
    private OwnerSatisfactionRatings ownerSatisfactionRatings;
    private ReliabilityRatings reliabilityRatings;
    private OwnerReportedFuelEconomy ownerReportedFuelEconomy;
    private List<Car> cars;
    private ImageURL imgUrl;
    private Price price;
    private ExpertRatings expertRatings;

    /**
     * True only when alerts exist and the sub-par flag is "Y" in any case.
     */
    public boolean isSubparCrashTest() {
        return modelYearAlerts != null && modelYearAlerts.isSubparCrashTest();
    }

    public boolean hasAutonomousAlert() {
        return modelYearAlerts != null && modelYearAlerts.hasAlert();
    }

    public List<Car> getCars() {
        return cars;
    }

    /**
     * True when any non-null car is tested or in test. Null entries are skipped, and a null or
     * empty list gives false.
     */
    public boolean hasTestedOrInTestCars()
    {
        if (cars == null || cars.isEmpty()) {
            return false;
        }

        for (Car car : cars) {
            if (car != null && (car.isTested() || car.isInTest())) {
                return true;
            }
        }

        return false;
    }

    public boolean isRecommended() {
        return expertRatings != null && expertRatings.isModelYearRecomended();
    }

    public ModelYearSpecs getModelYearSpecs() {
        return modelYearSpecs;
    }

    public String getSummaryTextLong() {
        return expertReviews != null ? expertReviews.getCombinedSummaryLongText() : null;
    }

    /**
     * Returns null unless best versions or notable changes has text. Because of that check, this
     * method never returns an empty combined string.
     */
    public String getBestModelToGetText() {
        return expertReviews != null && (StringUtils.isNotEmpty(expertReviews.bestVersionsToGet) || StringUtils.isNotEmpty(expertReviews.notableChanges)) ? expertReviews.getCombinedBestModelToGet() : null;
    }

    public String getHighsAndLowsText() {
        return expertReviews != null ? expertReviews.getCombinedHighsAndLows() : null;
    }

    /**
     * True when any of the four road-test fields has text. The road-test getters below return the
     * raw fields, which may be null or empty.
     */
    public boolean hasRoadTestText() {
        return expertReviews != null && (StringUtils.isNotEmpty(expertReviews.nutshellOverview) ||
                StringUtils.isNotEmpty(expertReviews.performance) || StringUtils.isNotEmpty(expertReviews.comfortAndconvenience) ||
                StringUtils.isNotEmpty(expertReviews.safetyRemarks));
    }

    /**
     * True when any of the four first-drive fields has text. The matching getters return the raw
     * fields unchanged.
     */
    public boolean hasFirstDriveText() {
        return expertReviews != null && (StringUtils.isNotEmpty(expertReviews.title) ||
                StringUtils.isNotEmpty(expertReviews.overview) || StringUtils.isNotEmpty(expertReviews.initialImpression) ||
                StringUtils.isNotEmpty(expertReviews.crTake));
    }

    public String getFirstDriveTitle() {
        return expertReviews != null ? expertReviews.title : null;
    }

    public String getFirstDriveOverview() {
        return expertReviews != null ? expertReviews.overview : null;
    }

    public String getFirstDriveInitialImpression() {
        return expertReviews != null ? expertReviews.initialImpression : null;
    }

    public String getFirstDriveCrTake() {
        return expertReviews != null ? expertReviews.crTake : null;
    }

    public String getRoadTestIntroText() {
        return expertReviews != null ? expertReviews.nutshellOverview : null;
    }

    public String getRoadTestDrivingText() {
        return expertReviews != null ? expertReviews.performance : null;
    }

    public String getRoadTestInsideText() {
        return expertReviews != null ? expertReviews.comfortAndconvenience : null;
    }

    public String getRoadTestSafetyText() {
        return expertReviews != null ? expertReviews.safetyRemarks : null;
    }

    /**
     * Zero and negative bounds both count as missing. For example, min 0 and max 35000 gives
     * "$35,000", and min 25000 with max 0 gives "$25,000". Equal bounds give a single price, and
     * 25000 with 35000 gives "$25,000 - $35,000". No price, or both bounds at zero or below, gives
     * "--".
     */
    public String getBaseMSRPRangeDisplayText() {
        if (price != null && (price.defaultMsrpMin > 0 || price.defaultMsrpMax > 0)) {
            if (price.defaultMsrpMin <= 0) {
                return String.format(Locale.US, "$%s", price.getFormattedPrice(price.defaultMsrpMax));
            }
            if (price.defaultMsrpMax <= 0) {
                return String.format(Locale.US, "$%s", price.getFormattedPrice(price.defaultMsrpMin));
            }
            if (price.defaultMsrpMin == price.defaultMsrpMax) {
                return String.format(Locale.US, "$%s", price.getFormattedPrice(price.defaultMsrpMin));
            }
            return String.format("$%s - $%s", price.getFormattedPrice(price.defaultMsrpMin), price.getFormattedPrice(price.defaultMsrpMax));
        } else {
            return VALUE_NA;
        }
    }

    /**
     * Builds a probe SafetySpec with only the id set and finds it with indexOf, so the first entry
     * with a matching id wins. Empty or null values, and "NA" or "N.A." in any case, become "--".
     * A missing list or an unmatched id also gives "--".
     */
    public String getSafetySpecValue(int specID) {
        if (modelYearSafetySpecs == null || modelYearSafetySpecs.isEmpty()) {
            return VALUE_NA;
        }

        SafetySpec spec = new SafetySpec();
        spec.safetySpecId = specID;
        int index = modelYearSafetySpecs.indexOf(spec);

        if (index >= 0) {
            String value =  modelYearSafetySpecs.get(index).safetySpecValueOption;
            return (isNAValue(value)) ? VALUE_NA : value;
        } else {
            return VALUE_NA;
        }
    }

    private boolean isNAValue(String value) {
        return StringUtils.isEmpty(value) || value.toUpperCase().equals("NA") || value.toUpperCase().equals("N.A.");
    }

    /**
     * Adds one Spec per CrashSafetySpec value, in enum order. Specs without data still appear in
     * the list, just with no value added.
     */
    public List<Spec> getCrashAndSafetySpecs() {
        List<Spec> specs = new ArrayList<>();

        for (Spec.CrashSafetySpec crashSafetySpec : Spec.CrashSafetySpec.values()) {
            specs.add(parseCrashSafetySpec(crashSafetySpec));
        }

        return specs;
    }

    /**
     * Rounds the would-buy-again percent to the nearest integer, so 72.5 becomes 73. Returns -1
     * when no satisfaction ratings exist.
     */
    public int getOwnerSatisfactionRatingPercent() {
        return ownerSatisfactionRatings != null ? (int) Math.round(ownerSatisfactionRatings.wouldBuyAgainPercent) : -1;
    }

    /**
     * Returns -1 when no reliability ratings exist. Otherwise the verdict rating is returned
     * unchanged.
     */
    public int getReliabilityRatingBlob() {
        return reliabilityRatings != null ? reliabilityRatings.usedCarVerdictRating : -1;
    }

    private Spec parseCrashSafetySpec(Spec.CrashSafetySpec crashSafetySpec) {
        Spec spec = new Spec(crashSafetySpec);

        // Daytime running lights come from the safety spec list, not from the crash ratings.
        if (crashSafetySpec == Spec.CrashSafetySpec.DRL) {
            return spec.addValue(getSafetySpecValue(SafetySpec.SPEC_ID_DAYTIME_LIGHTS));
        }

        // With no crash ratings, every other spec is returned without a value; only the first
        // ratings entry is ever used.
        if (crashTestRatings == null || crashTestRatings.isEmpty() || crashTestRatings.get(0) == null) {
            return spec;
        }

        CrashTestRatings ratings = crashTestRatings.get(0);

        // IIHS values are strings and are added as they are. NHTSA values are ints turned into
        // text, so 5 becomes "5" and a zero is added as "0" rather than "--".
        switch (crashSafetySpec) {
            case IIHS_FRONT: {
                spec.addValue(ratings.iihsFrontModerateOverlap);
            } break;
            case IIHS_FRONT_SMALL: {
                spec.addValue(ratings.iihsFrontSmallOverlap);
            } break;
            case IIHS_REAR: {
                spec.addValue(ratings.iihsRearCrash);
            } break;
            case IIHS_SIDE: {
                spec.addValue(ratings.iihsSideCrash);
            } break;
            case IIHS_ROOF: {
                spec.addValue(ratings.iihsRoofCrush);
            } break;
            case NHTSA_OVERALL: {
                spec.addValue(String.valueOf(ratings.nhtsaOverallCrash));
            } break;
            case NHTSA_FRONTAL: {
                spec.addValue(String.valueOf(ratings.nhtsaOverallFrontalCrash));
            } break;
            case NHTSA_FRONTAL_DRIVER: {
                spec.addValue(String.valueOf(ratings.nhtsaFrontCrashDriver));
            } break;
            case NHTSA_FRONTAL_FRONT_PASSENGER: {
                spec.addValue(String.valueOf(ratings.nhtsaFrontCrashFrontPassenger));
            } break;
            case NHTSA_SIDE: {
                spec.addValue(String.valueOf(ratings.nhtsaOverallSideCrash));
            } break;
            case NHTSA_SIDE_DRIVER: {
                spec.addValue(String.valueOf(ratings.nhtsaSideCrashDriver));
            } break;
            case NHTSA_SIDE_REAR_PASSENGER: {
                spec.addValue(String.valueOf(ratings.nhtsaSideCrashRearPassenger));
            } break;
            case NHTSA_POLE: {
                spec.addValue(String.valueOf(ratings.nhtsaSidePoleCrash));
            } break;
            case NHTSA_2WD: {
                spec.addValue(String.valueOf(ratings.nhtsaRollover2WD));
            } break;
            case NHTSA_4WD: {
                spec.addValue(String.valueOf(ratings.nhtsaRollover4WD));
            } break;
            // An enum value not listed here leaves the spec without a value.
            default: break;
        }

        return spec;
    }

    /**
     * Adds one Spec per FrontalCrashPreventionSpec value, in enum order. Values come from the
     * safety spec list through getSafetySpecValue, so a missing one shows as "--".
     */
    public List<Spec> getFrontalCrashPreventionSpecs() {
        List<Spec> specs = new ArrayList<>();

        for (Spec.FrontalCrashPreventionSpec crashPreventionSpec : Spec.FrontalCrashPreventionSpec.values()) {
            specs.add(parseFrontalCrashPreventionSpec(crashPreventionSpec));
        }

        return specs;
    }

    private Spec parseFrontalCrashPreventionSpec(Spec.FrontalCrashPreventionSpec frontalCrashPreventionSpec) {
        Spec spec = new Spec(frontalCrashPreventionSpec);

        switch (frontalCrashPreventionSpec) {
            case FORWARD_COLLISION_WARNING: {
                spec.addValue(getSafetySpecValue(SafetySpec.SPEC_ID_FORWARD_COLLISION_WARN));
            } break;
            case AUTO_BRAKES_CITY: {
                spec.addValue(getSafetySpecValue(SafetySpec.SPEC_ID_AUTO_BRAKE_CITY));
            } break;
            case AUTO_BRAKES_HIGHWAY: {
                spec.addValue(getSafetySpecValue(SafetySpec.SPEC_ID_AUTO_BRAKE_HIGHWAY));
            } break;
            default: break;
        }

        return spec;
    }

    /**
     * Same lookup the frontal-crash-prevention list uses for its forward collision entry,
     * returning "--" when it is missing.
     */
    public String getFrontalCollisionValue()
    {
        return getSafetySpecValue(SafetySpec.SPEC_ID_FORWARD_COLLISION_WARN);
    }

    public String getAutoBrakeCityValue()
    {
        return getSafetySpecValue(SafetySpec.SPEC_ID_AUTO_BRAKE_CITY);
    }

    public String getAutoBrakeHighwayValue()
    {
        return getSafetySpecValue(SafetySpec.SPEC_ID_AUTO_BRAKE_HIGHWAY);
    }

    /**
     * Takes the lowest and highest positive overall MPG across cars that have test ratings. For
     * example, cars at 24, 31 and 0 give "24 - 31", and a single 28 gives "28".
     */
    public String getOverallMPGForCars() {
        if (cars == null || cars.isEmpty()) {
            return VALUE_NA; //no mpg
        }

        int lowMPG = Integer.MAX_VALUE;
        int highMPG = Integer.MIN_VALUE;

        for (Car car : cars) {
            if (car.getTestRatings() == null) {
                continue;
            }


            int mpg = car.getTestRatings().getOverallMPGValue();

            if (mpg <= 0) {
                continue;
            }

            lowMPG = Math.min(lowMPG, mpg);
            highMPG = Math.max(highMPG, mpg);
        }

        // Both sentinels stay untouched only when no car passed the filters. Once one car counts,
        // both are set, so a lone value makes low equal high.
        if (lowMPG == Integer.MAX_VALUE && highMPG == Integer.MIN_VALUE) {
            return VALUE_NA;
        } else if (lowMPG == highMPG) {
            return String.valueOf(lowMPG);
        } else {
            return String.valueOf(lowMPG) + " - " + String.valueOf(highMPG);
        }
    }

    /**
     * Uses the owner-reported median (percentile50), rounded, so 27.6 becomes 28. A missing or
     * non-positive value gives "--".
     */
    public String getUsedModelMPG() {
        int usedMPG = ownerReportedFuelEconomy != null && ownerReportedFuelEconomy.fuelEconomy != null ?
                (int) Math.round(ownerReportedFuelEconomy.fuelEconomy.percentile50) : 0;

        return (usedMPG <= 0) ? VALUE_NA : String.valueOf(usedMPG);
    }

    /**
     * Checks only for a non-null image URL, without the isNullImage check that
     * ModelItem.ModelYearItem.hasImage applies.
     */
    public boolean hasDefaultImage()
    {
        return imgUrl != null;
    }

    /**
     * Uses the same dp width calculation and original-link fallback as ModelYearItem. The result
     * is null when no image URL is present.
     */
    public String getDefaultImageLinkForCurrentScreenDPWidth() {
        String imageLink = null;
        try {
            Resources resources = CarBuyerApplication.getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int screenWidthDP = (int) (metrics.widthPixels / Math.max(metrics.density, 1.0f));
            imageLink = hasDefaultImage() ? imgUrl.buildLinkForWidth(screenWidthDP) : imageLink;
        } catch (RuntimeException e) {
            imageLink = hasDefaultImage() ? imgUrl.buildOriginalLink() : imageLink;
        }
        return imageLink;
    }

    /**
     * The MSRP bounds. A value of zero or below is treated as absent by
     * getBaseMSRPRangeDisplayText.
     */
    private class Price implements Serializable {

        private long defaultMsrpMin;
        private long defaultMsrpMax;

        /**
         * Uses US digit grouping, so 32500 becomes "32,500". The dollar sign is added by the
         * caller.
         */
        private String getFormattedPrice(long value) {
            return NumberFormat.getInstance(Locale.US).format(value);
        }
    }

    private class ExpertRatings implements Serializable {

        private String isRecommended;

        private boolean isModelYearRecomended() {
            return StringUtils.isNotEmpty(isRecommended) && isRecommended.equalsIgnoreCase("Y");
        }
    }

    private class ExpertReviews implements Serializable {

        /**
         * Format for a bold section title set between empty paragraphs, used to separate the parts
         * of combined review text.
         */
        private static final String PARAGRAPH_HEADER = "<p></p><b>%s</b> <p></p>";

        private String modelYearSummaryLong;
        private String bestVersionsToGet;
        private String notableChanges;
        private String whyBuyOne;
        private String viableAlternatives;
        private String whyNotBuyOne;
        private String navigatingTrimLines;
        private String nutshellOverview;
        private String performance;
        private String comfortAndconvenience;
        private String safetyRemarks;
        private String title;
        private String overview;
        private String initialImpression;
        private String crTake;

        /**
         * Returns an empty string, not null, when there is no summary. So getSummaryTextLong gives
         * "" whenever reviews exist but the summary is empty.
         */
        private String getCombinedSummaryLongText() {
            String result = "";

            if (StringUtils.isNotEmpty(modelYearSummaryLong)) {
                result += modelYearSummaryLong;
            }

            return result;
        }

        /**
         * Appends Highs and then Lows, each with its header only if that text exists, so both
         * empty gives "". Every "<ul" then gets an inline left padding of 20px.
         */
        private String getCombinedHighsAndLows() {
            String result = "";

            if (StringUtils.isNotEmpty(whyBuyOne)) {
                result += String.format(Locale.US, PARAGRAPH_HEADER, "Highs");
                result += whyBuyOne;
            }

            if (StringUtils.isNotEmpty(whyNotBuyOne)) {
                result += String.format(Locale.US, PARAGRAPH_HEADER, "Lows");
                result += whyNotBuyOne;
            }

            return result.replaceAll("<ul", "<ul style=\"padding-left:20px;\"");
        }

        /**
         * When best-versions text comes first, the notable-changes header uses the full paragraph
         * format. When notable changes stand alone, a header without the leading empty paragraph
         * is used, so the text does not open with a blank line. List padding is added as in
         * getCombinedHighsAndLows.
         */
        private String getCombinedBestModelToGet() {
            String result = "";

            if (StringUtils.isNotEmpty(bestVersionsToGet)) {
                result += bestVersionsToGet;
            }

            if (StringUtils.isNotEmpty(notableChanges)) {
                if (StringUtils.isNotEmpty(result)) {
                    result += String.format(Locale.US, PARAGRAPH_HEADER, "Notable changes:");
                } else {
                    result += String.format(Locale.US, "<b>%s</b><p></p>", "Notable changes:");
                }
                result += notableChanges;
            }

            return result.replaceAll("<ul", "<ul style=\"padding-left:20px;\"");
        }
    }

    /**
     * Both alert flags arrive as strings, and only "Y" in any case counts as true.
     */
    private class ModelYearAlerts implements Serializable {

        private String isSubPar;
        private String hasSemiAutonomousAlert;

        private boolean isSubparCrashTest() {
            return StringUtils.isNotEmpty(isSubPar) && isSubPar.equalsIgnoreCase("Y");
        }

        private boolean hasAlert() {
            return StringUtils.isNotEmpty(hasSemiAutonomousAlert) && hasSemiAutonomousAlert.equalsIgnoreCase("Y");
        }
    }

    /**
     * Fields of the first ratings entry are copied into crash-safety Specs by
     * parseCrashSafetySpec.
     */
    private class CrashTestRatings implements Serializable {

        private String iihsFrontModerateOverlap;
        private String iihsFrontSmallOverlap;
        private String iihsRearCrash;
        private String iihsSideCrash;
        private String iihsRoofCrush;
        private int nhtsaOverallCrash;
        private int nhtsaOverallFrontalCrash;
        private int nhtsaFrontCrashDriver;
        private int nhtsaFrontCrashFrontPassenger;
        private int nhtsaOverallSideCrash;
        private int nhtsaSideCrashDriver;
        private int nhtsaSideCrashRearPassenger;
        private int nhtsaSidePoleCrash;
        private int nhtsaRollover2WD;
        private int nhtsaRollover4WD;
    }

    /**
     * The constants are the ids that getSafetySpecValue looks up for daytime lights and the three
     * frontal-crash-prevention values.
     */
    private class SafetySpec implements Serializable {

        private static final int SPEC_ID_DAYTIME_LIGHTS = 306;

        private static final int SPEC_ID_FORWARD_COLLISION_WARN = 501;
        private static final int SPEC_ID_AUTO_BRAKE_HIGHWAY = 502;
        private static final int SPEC_ID_AUTO_BRAKE_CITY = 503;

        private int safetySpecId;
        private String safetySpecName;
        private int safetySpecGroupId;
        private String safetySpecGroupName;
        private String safetySpecValueOption;
        private int safetySpecValueOptionId;

        /**
         * Equality uses only the id, which lets the probe built in getSafetySpecValue match a full
         * entry through indexOf.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof SafetySpec && safetySpecId == ((SafetySpec) o).safetySpecId;
        }
    }

    /**
     * Only wouldBuyAgainPercent is read, by getOwnerSatisfactionRatingPercent.
     */
    private class OwnerSatisfactionRatings implements Serializable {

        private int wouldBuyAgainRating;
        private double wouldBuyAgainPercent;
    }

    /**
     * Only usedCarVerdictRating is read, by getReliabilityRatingBlob.
     */
    private class ReliabilityRatings implements Serializable {

        private double usedCarVerdictScore;
        private int usedCarVerdictRating;
    }

    private class OwnerReportedFuelEconomy implements Serializable {

        private Percentile fuelEconomy;
    }

    /**
     * Only percentile50 is read, by getUsedModelMPG.
     */
    private class Percentile implements Serializable {

        private double percentile75;
        private double percentile50;
        private String unitName;
        private double percentile25;
    }
}
