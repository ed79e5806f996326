/*
 * Wraps a model's make, model and reliability surveys. The active survey is the first one in list
 * order that is marked active and has a rating from 1 to 5.
 */
package org.fenlador.carguide.newapi.models;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ReliabilitySurveyResponse {

	private Response response;

	public String getModelMakeName() {
		// Unlike the other display names this result is not trimmed, so a missing make gives "
		// Model" and a response with neither gives a single space.
		return String.format(Locale.US, "%s %s",
				response != null && response.make != null && StringUtils.isNotEmpty(response.make.getMakeName()) ? response.make.getMakeName() : "",
				response != null && response.model != null && StringUtils.isNotEmpty(response.model.getModelName()) ? response.model.getModelName() : ""
		);
	}

	public boolean hasActiveSurvey() {
		if (response == null || response.modelReliabilitySurveys == null) {
			return false;
		}
		// Null surveys are skipped, and the first survey that is both active and rated decides the
		// result.
		for (ReliabilitySurvey survey : response.modelReliabilitySurveys) {
			if (survey == null) {
				continue;
			}
			if (survey.isActive() && survey.hasRating()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 when there is no response, no survey list, or no survey that is both active and
	 * rated. Otherwise it returns that survey's rounded rating.
	 */
	public int getActiveSurveyRating() {
		if (response == null || response.modelReliabilitySurveys == null) {
			return -1;
		}
		for (ReliabilitySurvey survey : response.modelReliabilitySurveys) {
			if (survey == null) {
				continue;
			}
			if (survey.isActive() && survey.hasRating()) {
				return survey.getReliabilityRatingInt();
			}
		}
		return -1;
	}

	public List<ReliabilitySurvey> getReliabilitySurveys() {
		return response != null ? response.modelReliabilitySurveys : null;
	}

	@SuppressWarnings("unused")
	private class Response {
		private Model model;
		private Make make;
		private List<ReliabilitySurvey> modelReliabilitySurveys;
	}

	public class ReliabilitySurvey {

		private int reliabilitySurveyId;
		private int reliabilitySurveyYear;
		private double predictedReliabilityRating;
		private double predictedReliabilityScore;
		private String isActiveSurvey;

		public boolean isActive() {
			// Only "Y", in any letter case, counts as active.
			return StringUtils.isNotEmpty(isActiveSurvey) && isActiveSurvey.equalsIgnoreCase("Y");
		}

		public boolean hasRating() {
			// Accepts ratings above 0 and up to 5, so 4.6 passes and later rounds to 5.
			return predictedReliabilityRating > 0 && predictedReliabilityRating <= 5;
		}

		public boolean hasScore() {
			return predictedReliabilityScore > 0;
		}

		int getReliabilityRatingInt() {
			return (int)Math.round(predictedReliabilityRating);
		}

		public int getReliabilityScoreInt() {
			return (int)Math.round(predictedReliabilityScore);
		}
	}
}
