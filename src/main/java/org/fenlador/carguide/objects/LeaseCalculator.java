/*
 * Lease payment calculator built on the loan calculator's inputs. It swaps the loan term for a
 * lease term and adds residual, money factor, acquisition fee and disposition fee inputs. The
 * monthly payment is a depreciation part plus a finance part, raised by the sales-tax percentage.
 * The total adds the disposition fee to the base total.
 */
package org.fenlador.carguide.objects;

import org.fenlador.carguide.activities.fragments.LoanCalculatorFragment;
import org.fenlador.carguide.views.CalculatorInput;
import org.fenlador.carguide.views.CalculatorInputTypes;

public class LeaseCalculator extends LoanCalculator {

    private final CalculatorInput mResidualInput;
    private final CalculatorInput mMoneyFactorInput;
    private final CalculatorInput mLeaseTermInput;
    private final CalculatorInput mAcquisitionInput;
    private final CalculatorInput mDispositionInput;

    public LeaseCalculator(LoanCalculatorFragment fragment) {
        super(fragment);
        mResidualInput = CalculatorInputTypes.RESIDUAL_VALUE.createInput(fragment);
        mMoneyFactorInput = CalculatorInputTypes.MONEY_FACTOR.createInput(fragment);
        mLeaseTermInput = CalculatorInputTypes.LEASE_TERM.createInput(fragment);
        mAcquisitionInput = CalculatorInputTypes.ACQUISITION_FEE.createInput(fragment);
        mDispositionInput = CalculatorInputTypes.DISPOSITION_FEE.createInput(fragment);
    }

    /**
     * With this override, every inherited use of getTermInput, including the base validity check
     * and total, reads the lease term.
     */
    @Override
    public CalculatorInput getTermInput() {
        return mLeaseTermInput;
    }

    public CalculatorInput getResidualInput() {
        return mResidualInput;
    }

    public CalculatorInput getMoneyFactorInput() {
        return mMoneyFactorInput;
    }

    public CalculatorInput getDispositionInput() {
        return mDispositionInput;
    }

    public CalculatorInput getAcquisitionInput() {
        return mAcquisitionInput;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getResidualInput() != null;
    }

    @Override
    public double getTotalPaid() {
        if (!isValid()) {
            return 0;
        }
        // super.getTotalPaid calls the overridden getMonthlyPaid, so it yields lease monthly times
        // lease term plus money down and trade-in before the disposition fee is added.
        return super.getTotalPaid() + getDispositionInput().inputValue();
    }

    @Override
    public double getMonthlyPaid() {
        if (!isValid()) {
            return 0;
        }
        // Example: price 30000, acquisition 500, no fees or trade-in and 2000 down gives 28500.
        // With residual 15000 and term 36, depreciation is 375. A money factor of 0.002 on 43500
        // adds 87, for 462. Tax at 5% adds 23.1, giving 485.1.
        double basePrice = leaseBaseMonthlyPrice() + leaseInterestMonthlyPrice();
        return basePrice + getSalesTaxInput().inputValue() * basePrice / 100;
    }

    private double leaseBaseMonthlyPrice() {
        return (pricePlusIncentivesAndFees() - getResidualInput().inputValue()) / getTermInput().inputValue();
    }

    private double leaseInterestMonthlyPrice() {
        return (pricePlusIncentivesAndFees() + getResidualInput().inputValue()) * getMoneyFactorInput().inputValue();
    }

    private double pricePlusIncentivesAndFees() {
        return getPriceInput().inputValue()
                + getAcquisitionInput().inputValue()
                + getAdditionalFeeInput().inputValue()
                - getTradeInInput().inputValue()
                - getMoneyDownInput().inputValue();
    }
}
