/*
 * Holds reliability survey data as a tree of serializable, non-static inner classes, so each inner
 * instance belongs to an enclosing Reliability object. A survey pairs an overview of the new-car
 * prediction with a list of named per-year detail sets, and each set wraps a list of year entries.
 * The overview and the year entries classify themselves from their text field and their 1–5
 * integer field, so display code can ask whether usable data exists without reading raw values.
 * Setters and public fields do no validation.
 */
package org.fenlador.carguide.objects;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class Reliability implements Serializable {

    private List<ReliabilitySurvey> reliabilitySurveys;

    public List<ReliabilitySurvey> getReliabilitySurveys() {
        return reliabilitySurveys;
    }

    public void setReliabilitySurveys(List<ReliabilitySurvey> reliabilitySurveys) {
        this.reliabilitySurveys = reliabilitySurveys;
    }

    public class ReliabilitySurvey extends BaseItem {

        private Overview overview;

        private List<DetailedReliabilityData> detailedReliablityData;

        public Overview getOverview() {
            return overview;
        }

        public void setOverview(Overview overview) {
            this.overview = overview;
        }

        public List<DetailedReliabilityData> getDetailedReliablityData() {
            return detailedReliablityData;
        }

        public void setDetailedReliablityData(List<DetailedReliabilityData> detailedReliablityData) {
            this.detailedReliablityData = detailedReliablityData;
        }

    }

    public class Overview extends BaseItem {

        private static final String DISCONTINUED = "Discontinued";
        private static final String NEW = "New";

        private List<Integer> redesignYears;
        /**
         * This class has no setter for it, so it stays 0 unless the field is written directly.
         */
        private int reliabilityScoreInt;
        //new car model prediction data
        private int newCarPrediction;
        private String newCarPredictionDisplayValue;
        private String newCarPredictionText;
        private String newCarPredictionBlurb;
        private String newCarPredictionDataPresentationFormat;
        private Years years;

        public List<Integer> getRedesignYears() {
            return redesignYears;
        }

        public void setRedesignYears(List<Integer> redesignYears) {
            this.redesignYears = redesignYears;
        }

        public int getNewCarPrediction() {
            return newCarPrediction;
        }

        public void setNewCarPrediction(int newCarPrediction) {
            this.newCarPrediction = newCarPrediction;
        }

        public String getNewCarPredictionText() {
            return newCarPredictionText;
        }

        public void setNewCarPredictionText(String newCarPredictionText) {
            this.newCarPredictionText = newCarPredictionText;
        }

        public String getNewCarPredictionDisplayValue() {
            return newCarPredictionDisplayValue;
        }

        public void setNewCarPredictionDisplayValue(String newCarPredictionDisplayValue) {
            this.newCarPredictionDisplayValue = newCarPredictionDisplayValue;
        }

        public Years getYears() {
            return years;
        }

        public void setYears(Years years) {
            this.years = years;
        }

        /**
         * Compares the prediction text with "New" ignoring case, so "NEW" and "new" also match.
         * Null text is neither new nor discontinued.
         */
        public boolean isNew() {
            return newCarPredictionText != null && newCarPredictionText.equalsIgnoreCase(NEW);
        }

        public boolean isDiscontinued() {
            return newCarPredictionText != null && newCarPredictionText.equalsIgnoreCase(DISCONTINUED);
        }

        /**
         * Only predictions 1 through 5 count as displayable. The default 0, when the prediction is
         * never set, does not count.
         */
        public boolean hasValueToDisplay() {
            return newCarPrediction >= 1 && newCarPrediction <= 5;
        }

        /**
         * Returns true at the first year entry that is not later than the device clock's current
         * year and has a blob of 1–5. For example, with the clock in year Y, an entry for Y+1 with
         * blob 4 is skipped, while one for Y with blob 4 returns true. Null lists and null entries
         * are skipped.
         */
        public boolean hasAnyHistoricalData() {
            int currentYear = new DateTime().getYear();
            if (years != null && years.yearsList != null) {
                for (Years.Year year : years.yearsList) {
                    if (year != null && year.theYear <= currentYear
                            && year.blob >= 1 && year.blob <= 5) {
                        return true;
                    }
                }
            }

            return false;
        }

        public int getReliabilityScoreInt() {
            return reliabilityScoreInt;
        }
    }

    public class Years implements Serializable {

        public List<Year> yearsList;

        public class Details implements Serializable {
            public List<String> mDetails;
        }

        public class Year implements Serializable, Comparable<Year> {

            public int theYear;
            public int blob;
            public String displayValue;
            public String dataPresentationFormat;

            public Details details;

            /**
             * Maps a system name to its problem texts. ReliabilityRating turns each pair into one
             * line of a sub-rating.
             */
            public Map<String, List<String>> mCommonProblems;

            /**
             * Requires a non-null displayValue, as does modelExist. Unlike hasData, neither of
             * them checks for null.
             */
            public boolean isNew() {
                return displayValue.equalsIgnoreCase("NEW");
            }

            /**
             * Returns false only for the exact text "-". ReliabilityRating shows its not-exist
             * description in that case.
             */
            public boolean modelExist() {
                return !displayValue.equals("-");
            }

            /**
             * Data counts as present when displayValue is non-null, is none of "*", "NA" (in any
             * case) or "-", and blob is 0 through 5. This range admits 0, unlike the 1–5 checks in
             * Overview.
             */
            public boolean hasData() {
                return displayValue != null
                        && !displayValue.equals("*")
                        && !displayValue.equalsIgnoreCase("NA")
                        && !displayValue.equals("-")
                        && blob >= 0
                        && blob <= 5;
            }

            /**
             * Two entries are equal when their year numbers match, whatever their blob, display
             * value or details.
             */
            @Override
            public boolean equals(Object o) {
                if (o instanceof Year) {
                    return ((Year) o).theYear == theYear;
                }
                return false;
            }

            /**
             * Orders by ascending year number, matching equals, so sorting puts the earliest year
             * first.
             */
            @Override
            public int compareTo(@NotNull Year other) {
                return (Integer.valueOf(theYear)).compareTo(other.theYear);
            }

        }
    }

    /**
     * Pairs a label with its own per-year data, in the same Years form the overview uses.
     */
    public class DetailedReliabilityData implements Serializable {

        public String name;
        public Years years;

    }
}
