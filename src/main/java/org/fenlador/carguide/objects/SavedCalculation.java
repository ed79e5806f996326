/*
 * Stores the inputs and results of one loan or lease calculation, together with an optional chosen
 * car, and turns them into display strings. Instances come from the nested Builder. It starts
 * every number at zero, the type at -1, the name and notes empty and the car null, then fills
 * fields through chained setters. The display getters format the term, rate and payments. Payment
 * values first pass through CarUtils to strip NaN or infinity and to format, then are cut to a
 * fixed width. Equality rests on the inherited id plus the calculation type.
 */
package org.fenlador.carguide.objects;

import java.io.Serializable;

import org.fenlador.carguide.utils.CarUtils;

public class SavedCalculation extends BaseItem {
    public static final int TYPE_CALCULATION_LOAN = 0;
    public static final int TYPE_CALCULATION_LEASE = 1;
    /**
     * Format templates with one %s slot. getTotalSchema and getMonthSchema hand them out unchanged
     * for callers to fill with a payment string.
     */
    private static final String SCHEMA_TOTAL_PAYMENT = "%s total";
    private static final String SCHEMA_MONTH_PAYMENT = "%s / month";

    /**
     * Widest payment string ellipsizeIfNeeded keeps; longer strings are cut to ten characters plus
     * dots.
     */
    private static final int MAX_TOTAL_VALUE_LENGHT = 12;

    /**
     * Plain serializable holder for the chosen car; every field, msrp and invoice included, is
     * kept as text.
     */
    public static class SelectedCar implements Serializable{
        public String make;
        public String model;
        public String year;
        public String trimName;
        public String imgLink;
        public String msrp;
        public String invoice;
    }

    /**
     * Holds TYPE_CALCULATION_LOAN or TYPE_CALCULATION_LEASE once set; the Builder starts it at -1,
     * which matches neither.
     */
    private int mCalculationType;
    private double mMonthPaymentInput;
    private double mTotalPaymentInput;
    private double mPriceInput;
    private double mTermInput;
    private double mInterestInput;
    private double mMoneyDownInput;
    private double mTradeInInput;
    private double mSalesTaxInput;
    private double mAdditionalFeeInput;

    //lease specific data
    private double mResidualInput;
    private double mMoneyFactorInput;
    private double mDispositionInput;
    private double mAcquisitionInput;

    private String mNotesInput;

    private SelectedCar mSelectedCar;

    public int getCalculationType() {
        return mCalculationType;
    }

    public String getDisplayTerm() {
        // Zero gives an empty string; otherwise the term is cast to int, dropping any fraction, so
        // 36.7 shows as "36 months".
        return mTermInput == 0 ? "" : String.format("%s months", (int) mTermInput);
    }

    public String getDisplayRateWithAt() {
        // The percent sign is appended outside String.format because a bare % in the pattern would
        // be read as a format specifier. %s prints the double as Double.toString does, so 4.5
        // shows "@ 4.5%" and 4.0 shows "@ 4.0%".
        return mInterestInput == 0 ? "" : String.format("@ %s", mInterestInput) + "%";
    }

    public boolean hasTerm() {
        // True only for strictly positive values.
        return mTermInput > 0;
    }

    public boolean hasRate() {
        return mInterestInput > 0;
    }

    public String getDisplayTotalPayment() {
        return ellipsizeIfNeeded(CarUtils.formatCalculationValue(CarUtils.removeNaNInfinity(mTotalPaymentInput)));
    }

    public String getDisplayMonthlyPayment() {
        return ellipsizeIfNeeded(CarUtils.formatCalculationValue(CarUtils.removeNaNInfinity(mMonthPaymentInput)));
    }

    private String ellipsizeIfNeeded(String value) {
        // Example: "123456789.1234" has 14 characters, so it is cut to "123456789.". That ends in
        // a dot, so it gets only "..", giving "123456789..." (12 characters). "123456789012345"
        // becomes "1234567890..." (13). The trailing-dot check keeps a run of four dots from
        // appearing.
        if (value.length() > MAX_TOTAL_VALUE_LENGHT) {
            value = value.substring(0, MAX_TOTAL_VALUE_LENGHT - 2);
            return value + (value.endsWith(".") ? ".." : "...");
        }
        return value;
    }

    public String getNotesInput() {
        return mNotesInput;
    }

    public double getAcquisitionInput() {
        return mAcquisitionInput;
    }

    public double getDispositionInput() {
        return mDispositionInput;
    }

    public double getMoneyFactorInput() {
        return mMoneyFactorInput;
    }

    public double getResidualInput() {
        return mResidualInput;
    }

    public double getAdditionalFeeInput() {
        return mAdditionalFeeInput;
    }

    public double getSalesTaxInput() {
        return mSalesTaxInput;
    }

    public double getTradeInInput() {
        return mTradeInInput;
    }

    public double getMoneyDownInput() {
        return mMoneyDownInput;
    }

    public double getInterestInput() {
        return mInterestInput;
    }

    public double getTermInput() {
        return mTermInput;
    }

    public double getPriceInput() {
        return mPriceInput;
    }

    public SelectedCar getSelectedCar() {
        return mSelectedCar;
    }

    @Override
    public boolean equals(Object o) {
        // Two calculations are equal when both id and type match; names, inputs and car are not
        // compared.
        return (o instanceof SavedCalculation) && (id == ((SavedCalculation) o).getId()
                && (mCalculationType == ((SavedCalculation) o).getCalculationType()));
    }

    public String getMonthSchema() {
        return SCHEMA_MONTH_PAYMENT;
    }

    public String getTotalSchema() {
        return SCHEMA_TOTAL_PAYMENT;
    }

    public static class Builder {
        /**
         * The builder owns one instance from the start, and every setter writes straight into it.
         */
        private final SavedCalculation mCalculation = new SavedCalculation();

        public Builder() {
            mCalculation.id = 0;
            mCalculation.name = "";
            // -1 marks an unset type, distinct from the loan (0) and lease (1) constants.
            mCalculation.mCalculationType = -1;
            mCalculation.mSelectedCar = null;
            mCalculation.mMonthPaymentInput = 0;
            mCalculation.mTotalPaymentInput = 0;
            mCalculation.mPriceInput = 0;
            mCalculation.mTermInput = 0;
            mCalculation.mInterestInput = 0;
            mCalculation.mMoneyDownInput = 0;
            mCalculation.mTradeInInput = 0;
            mCalculation.mSalesTaxInput = 0;
            mCalculation.mAdditionalFeeInput = 0;

            // Lease Specific Input
            mCalculation.mResidualInput = 0;
            mCalculation.mMoneyFactorInput = 0;
            mCalculation.mDispositionInput = 0;
            mCalculation.mAcquisitionInput = 0;

            mCalculation.mNotesInput = "";
        }

        public Builder setID(final long id) {
            mCalculation.id = id;
            return this;
        }

        public Builder setName(final String name) {
            // A null name is stored as an empty string, matching the constructor default.
            mCalculation.name = name == null ? "" : name;
            return this;
        }

        public Builder setType(final int calculationType) {
            mCalculation.mCalculationType = calculationType;
            return this;
        }

        public Builder setMonthPaymentInput(final double monthPaymentInput) {
            mCalculation.mMonthPaymentInput = monthPaymentInput;
            return this;
        }

        public Builder setTotalPaymentInput(final double totalPaymentInput) {
            mCalculation.mTotalPaymentInput = totalPaymentInput;
            return this;
        }

        public Builder setPriceInput(final double priceInput) {
            mCalculation.mPriceInput = priceInput;
            return this;
        }

        public Builder setTermInput(final double termInput) {
            mCalculation.mTermInput = termInput;
            return this;
        }

        public Builder setInterestInput(final double interestInput) {
            mCalculation.mInterestInput = interestInput;
            return this;
        }

        public Builder setMoneyDownInput(final double moneyDownInput) {
            mCalculation.mMoneyDownInput = moneyDownInput;
            return this;
        }

        public Builder setTradeInInput(final double tradeInInput) {
            mCalculation.mTradeInInput = tradeInInput;
            return this;
        }

        public Builder setSalesTaxInput(final double salesTaxInput) {
            mCalculation.mSalesTaxInput = salesTaxInput;
            return this;
        }

        public Builder setAdditionalFeeInput(final double additionalFeeInput) {
            mCalculation.mAdditionalFeeInput = additionalFeeInput;
            return this;
        }

        // Lease Specific Input
        public Builder setResidualInput(final double residualInput) {
            mCalculation.mResidualInput = residualInput;
            return this;
        }

        public Builder setMoneyFactorInput(final double moneyFactorInput) {
            mCalculation.mMoneyFactorInput = moneyFactorInput;
            return this;
        }

        public Builder setDispositionInput(final double dispositionInput) {
            mCalculation.mDispositionInput = dispositionInput;
            return this;
        }

        public Builder setAcquisitionInput(final double acquisitionInput) {
            mCalculation.mAcquisitionInput = acquisitionInput;
            return this;
        }

        public Builder setNotesInput(final String notesInput) {
            // Unlike setName, this stores null as given, replacing the empty-string default.
            mCalculation.mNotesInput = notesInput;
            return this;
        }

        public Builder setSelectedCar(final SelectedCar selectedCar) {
            mCalculation.mSelectedCar = selectedCar;
            return this;
        }

        /**
         * Returns the builder's single instance rather than a copy. Setters called after build
         * still change the object already returned, and a second build returns that same object.
         */
        public SavedCalculation build() {
            return mCalculation;
        }
    }
}
