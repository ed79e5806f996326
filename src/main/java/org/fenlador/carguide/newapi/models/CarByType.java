/*
 * Holds one entry of a car listing, with make, model, model year, pricing, test results and
 * ratings, and exposes it as a BaseItem so it can be ordered and shown by name. Ordering follows
 * the rounded overall test score, while equality follows the model-year id rather than the car id
 * returned by getId. Test state is a plain id compared with TestState constants. Score ranges fall
 * back to the car's own score when the category gives none.
 */
package org.fenlador.carguide.newapi.models;

import android.util.DisplayMetrics;

import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.objects.BaseItem;

public class CarByType extends BaseItem {
    private int carId;

    private int makeId;
    private String makeName;
    private int modelId;
    private String modelName;
    private int modelYear;
    private int modelYearId;

    private String isDefaultCar;

    private OverallScores overallScores;
    private Price modelYearPricing;
    private TestResults testResults;
    private RatingsCategory ratingsCategory;
    private ImageURL imgUrl;
    private int testStateId;
    private int modelYearStateId;
    private String modelYearStateName;
    
    @Override
    public long getId() {
        return carId;
    }

    @Override
    public String getName() {
        // String.valueOf makes a null make or model appear as the text "null" instead of throwing.
        return String.format(Locale.US, "%s %s", String.valueOf(makeName), String.valueOf(modelName));
    }
    
    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public int getMakeId() {
        return makeId;
    }

    public String getMakeName() {
        return makeName;
    }
    
    /**
     * In an ascending sort, unscored cars, whose score is -1, come before scored ones. Any other
     * BaseItem type compares as greater.
     */
    @Override
    public int compareTo(BaseItem o) {
        if(o instanceof CarByType){
            Integer score = this.getOverallScore();
            Integer otherScore = ((CarByType)o).getOverallScore();
            return score.compareTo(otherScore);
        }else{
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with different carId but the same modelYearId count as equal.
        return o != null && o instanceof CarByType && modelYearId == ((CarByType)o).modelYearId;
    }

    public boolean isTested(){
        return testStateId == TestState.TEST_STATE_ID_TESTED;
    }

    public boolean isInTest(){
        return testStateId == TestState.TEST_STATE_ID_IN_TEST;
    }

    public boolean isNotTested(){
        return testStateId == TestState.TEST_STATE_ID_NOT_TESTED;
    }

    public boolean isDefaultCar() {
        return StringUtils.isNotEmpty(isDefaultCar) && isDefaultCar.equalsIgnoreCase("Y");
    }

    /**
     * A score of zero or below counts as missing and gives -1. A score of 72.5 rounds to 73.
     */
    public int getOverallScore(){
        return hasCrOverallScore() ? (int)Math.round(overallScores.overallTestScore) : -1;
    }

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

    public boolean hasImage(){return imgUrl != null && !imgUrl.isNullImage(); }

    public boolean hasCrOverallScore(){return overallScores != null && overallScores.overallTestScore > 0;}

    /**
     * Falls back to this car's own score when the category minimum is absent or not positive, so
     * with no category and no score the result is -1. The maximum below follows the same rule.
     */
    public int getOverallTestScoreMin() {
        return (ratingsCategory != null && ratingsCategory.getOverallTestScoreMin() > 0)?
                ratingsCategory.getOverallTestScoreMin() : getOverallScore();
    }

    public int getOverallTestScoreMax() {
        return ratingsCategory != null && ratingsCategory.getOverallTestScoreMax() > 0 ?
                ratingsCategory.getOverallTestScoreMax() : getOverallScore();
    }

    public String getBaseMSRPRangeDisplayText(){
        return modelYearPricing != null ? modelYearPricing.getBaseMSRPRangeDisplayText() : "--";
    }

    /**
     * 27.6 mpg shows as "28". Absent or non-positive values show "--".
     */
    public String getCrOverallMpg() {
        return testResults != null && testResults.crOverallMpg > 0 ? String.valueOf(Math.round(testResults.crOverallMpg)) : "--";
    }

    public String getPrimaryCarTypeName() {
        return ratingsCategory != null ? ratingsCategory.getPrimaryCarType() : "";
    }

    public String getCategoryOriginalName() {
        return ratingsCategory != null ? ratingsCategory.getCategoryOriginalName() : "";
    }

    private class TestResults implements Serializable{
        double crOverallMpg;
    }
    private class OverallScores  implements Serializable{
        double overallTestScore;
        double roadTestScore;
    }
}
