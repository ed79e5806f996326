package org.fenlador.carguide.newapi.models;

import java.io.Serializable;

/**
 * Holds a category's car type, name and ranges of test scores, stored as doubles and returned
 * rounded to whole numbers.
 */
class RatingsCategory implements Serializable {

	private String primaryCarType;
	private String categoryOriginalName;
	private double overallTestScoreMin;
	private double overallTestScoreMax;
	private double roadTestScoreMin;
	private double roadTestScoreMax;

	String getPrimaryCarType() {
		return primaryCarType;
	}

	String getCategoryOriginalName() {
		return categoryOriginalName;
	}

	int getOverallTestScoreMin() {
		// Math.round rounds half up, so a minimum of 72.5 is returned as 73.
		return (int)Math.round(overallTestScoreMin);
	}

	int getOverallTestScoreMax() {
		return (int)Math.round(overallTestScoreMax);
	}

	int getRoadTestScoreMin() {
		return (int)Math.round(roadTestScoreMin);
	}

	int getRoadTestScoreMax() {
		return (int)Math.round(roadTestScoreMax);
	}

}
