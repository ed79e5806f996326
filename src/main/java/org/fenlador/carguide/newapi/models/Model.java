/*
 * Holds a model's id and name with expert, owner-satisfaction and reliability ratings, and exposes
 * them as rounded integers or text. An absent rating object gives -1 for its score and null for
 * the safety remark.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;

public class Model implements Serializable{
    private int modelId;
    private String modelName;

    private ExpertReviews expertReviews;
    private OwnerSatisfactionRatings ownerSatisfactionRatings;
    private ReliabilityRatings reliabilityRatings;

    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }
    
    /**
     * Rounds half up, so 3.5 becomes 4 and 3.4 becomes 3.
     */
    public int getPredictedReliabilityScore(){
        return reliabilityRatings != null ? (int)Math.round(reliabilityRatings.predictedReliabilityScore): -1;
    }
    
    /**
     * Reads the would-buy-again rating, not the percent field.
     */
    public int getOwnerSatisfactionBlobValue(){
        return ownerSatisfactionRatings != null ? (int)Math.round(ownerSatisfactionRatings.predictedWouldBuyAgainRating): -1;
    }
    
    public String getUsedModelSafetyRemarkText(){
        return expertReviews != null ? expertReviews.safetyRemark : null;
    }


    
    private class ExpertReviews implements Serializable{
        private String safetyRemark;

    }

    private class OwnerSatisfactionRatings implements Serializable{
        private double predictedWouldBuyAgainRating;
        private double predictedWouldBuyAgainPercent;

    }

    private class ReliabilityRatings implements Serializable{
        private double predictedReliabilityRating;
        private double predictedReliabilityScore;

    }
}
