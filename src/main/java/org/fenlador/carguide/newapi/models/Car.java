/*
 * Wraps one car's ratings, test state, trim, image, spec list, fuel-economy and engine data,
 * deserialized into private fields, and turns them into display values. Getters read nested
 * objects and fall back to -1 for absent scores, "" for a missing trim and "--" for absent fuel or
 * spec figures, so callers can render these fields without null checks. Image links are built
 * through ImageURL from the screen metrics of the application context. Weight distribution is put
 * together from two entries looked up by id in the spec list.
 */
package org.fenlador.carguide.newapi.models;

import android.util.DisplayMetrics;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;

public class Car implements Serializable{
    private int carId;
    /**
     * Flag text: only "Y", in any case, counts as default, and null or any other text means not
     * default.
     */
    private String isDefault;

    private RatingsCategory ratingsCategory;
    private TestRatings testRatings;
    private TestState testState;
    private Trim trim;

    private ImageURL imgUrl;

    private List<CarSpec> carSpecs = null;
    private FuelEconomySpecs fuelEconomySpecs;
    private Engine engine;

    public boolean isCarDefault(){
        return isDefault != null && isDefault.equalsIgnoreCase("Y") ;
    }

    public int getCarId() {
        return carId;
    }

    /**
     * Each score getter returns -1 when its source object is absent, so callers can tell a missing
     * score from a real one.
     */
    public int getRoadTestScore() {
        return testRatings != null ? testRatings.getRoadTestScore() : -1;
    }

    public int getOverallTestScore(){
        return testRatings != null ? testRatings.getOverallTestScore(): -1;
    }

    public int getRoadTestScoreMin() {
        return ratingsCategory != null? ratingsCategory.getRoadTestScoreMin() : -1;
    }

    public int getRoadTestScoreMax() {
        return ratingsCategory != null? ratingsCategory.getRoadTestScoreMax() : -1;
    }

    public int getOverallTestScoreMin() {
        return ratingsCategory != null? ratingsCategory.getOverallTestScoreMin() : -1;
    }

    public int getOverallTestScoreMax() {
        return ratingsCategory != null? ratingsCategory.getOverallTestScoreMax() : -1;
    }
    
    public TestRatings getTestRatings() {
        return testRatings;
    }

    public boolean isTested(){
        // isNotTested also holds when testState is null or has any other id.
        return testState != null && testState.testStateId == TestState.TEST_STATE_ID_TESTED;
    }

    public boolean isInTest(){
        return testState != null && testState.testStateId == TestState.TEST_STATE_ID_IN_TEST;
    }
    public boolean isNotTested(){
        // True for the not-tested id and for every case that is neither tested nor in test, so the three checks
        // never all return false.
        return (testState != null && testState.testStateId == TestState.TEST_STATE_ID_NOT_TESTED) || (!isTested() && !isInTest());
    }

    public String getTrimName() {
        return trim != null && StringUtils.isNotEmpty(trim.trimName) ? trim.trimName : "";
    }
    
    public boolean hasImage() { return imgUrl != null && !imgUrl.isNullImage();}
    
    public boolean isNAImage(){return imgUrl.isNAImage();}
    
    /**
     * Converts the screen width to density-independent pixels and asks for an image that wide, so
     * 1080 px at density 2.625 gives 411. A density below 1 is raised to 1, so the width is never
     * enlarged. If reading the metrics throws, the original link is used instead, and the result
     * is null when there is no image.
     */
    public String getImageLinkForCurrentScreenDPWidth(){
        String imageLink = null;
        try{
            DisplayMetrics metrics = CarBuyerApplication.getContext().getResources().getDisplayMetrics();
            int screenWidthDP = (int)(metrics.widthPixels / Math.max(metrics.density, 1f));
            imageLink = hasImage() ? imgUrl.buildLinkForWidth(screenWidthDP) : null;
        }catch (RuntimeException ignored){
            imageLink = hasImage() ? imgUrl.buildOriginalLink() : null;
        }
        return imageLink;
    }
    
    public boolean hasSpecs(){
        return carSpecs != null && !carSpecs.isEmpty();
    }
    
    /**
     * Linear search by id that returns the first match if ids repeat. It returns null at once when
     * the list is empty or specId is 0.
     */
    public CarSpec getSpecById(long specId){
        if(!hasSpecs() || specId == 0)
            return null;
        for(CarSpec item: carSpecs){
            if(item.getSpecId() == specId){
                return item;
            }
        }
        return null;
    }

    /**
     * Absent or non-positive values show as "--". The integer format rounds, so 512.6 gallons
     * becomes "513 gal.".
     */
    public String getAnnualFuelConsumption(){
        if(fuelEconomySpecs == null || fuelEconomySpecs.annualFuelConsumptionGal <= 0) return "--";
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
        nf.setMaximumFractionDigits(0);
        return String.format(Locale.US, "%s gal.", nf.format(fuelEconomySpecs.annualFuelConsumptionGal));
    }

    /**
     * US currency with no cents, so 1850.7 becomes "$1,851". Zero, negative or absent values show
     * "--".
     */
    public String getAnnualFuelCost(){
        if(fuelEconomySpecs == null || fuelEconomySpecs.annualFuelCostDollar <= 0) return "--";
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
        nf.setMaximumFractionDigits(0);
        return nf.format(fuelEconomySpecs.annualFuelCostDollar);
    }

    public String getCruisingRange() {
        if(fuelEconomySpecs == null || fuelEconomySpecs.cruiseRangeMiles <= 0) return "--";
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
        nf.setMaximumFractionDigits(0);
        return nf.format(fuelEconomySpecs.cruiseRangeMiles);
    }

    public String getFuelType() {
        return engine != null ? engine.getFuelType() : "--";
    }
    
    /**
     * Each side is formatted to at most one decimal, and a missing spec shows "--". Front 55.96
     * and rear 44.04 give "56/44", and a missing rear gives "56/--".
     */
    public String getPercentWeightFrontRear(){
        CarSpec percentWeightFront = this.getSpecById(CarSpec.SPEC_ID_PERCENT_WEIGHT_FRONT_FRONT);
        CarSpec percentWeightRear = this.getSpecById(CarSpec.SPEC_ID_PERCENT_WEIGHT_FRONT_REAR);
        return (percentWeightFront != null ? percentWeightFront.getValueAsFormattedDoubleString(1) : "--") +
                "/" +
                (percentWeightRear != null ? percentWeightRear.getValueAsFormattedDoubleString(1) : "--");
    }
    
    
    /**
     * Filled from the payload. Only trimName is read here.
     */
    private class Trim implements Serializable{
        private int modelYearTrimId;
        private String trimName;
    }


    private class FuelEconomySpecs implements Serializable{
        private double annualFuelConsumptionGal;
        private double cruiseRangeMiles;
        private double annualFuelCostDollar;
    }

    private class Engine implements Serializable{
        private String powerSourceName;
        private String fuelGradeName;
        
        /**
         * The fuel grade wins over the power source. When both are null or empty, "--" is
         * returned.
         */
        private String getFuelType(){
            if(StringUtils.isNotEmpty(fuelGradeName))
                return fuelGradeName;
            else if(StringUtils.isNotEmpty(powerSourceName))
                return powerSourceName;
            else 
                return "--";
        }
    }
}
