/*
 * Enumerates the calculator's field kinds and turns each into two things: a tooltip dialog, and a
 * CalculatorInput configured through its Builder. Fields created for a loan or lease fragment get
 * a change listener that recomputes the monthly and total amounts and sends them to the activity.
 * On a lease fragment, the interest rate and money factor fields also rewrite each other, using a
 * factor of 2400, before that recalculation. The pair cannot loop, because the written field lacks
 * focus and CalculatorInput fires listeners only for the focused field.
 */
package org.fenlador.carguide.views;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.CalculateActivity;
import org.fenlador.carguide.activities.fragments.CalculatorFragment;
import org.fenlador.carguide.activities.fragments.LeaseCalculatorFragment;
import org.fenlador.carguide.activities.fragments.LoanCalculatorFragment;
import org.fenlador.carguide.interfaces.Calculator;
import org.fenlador.carguide.interfaces.MethodObject;
import org.fenlador.carguide.objects.LeaseCalculator;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.utils.ExpressionInputFilter;

/**
 * Constant order matches no switch order below; each switch matches by name.
 */
public enum CalculatorInputTypes {
    PRICE,
    LOAN_TERM,
    INTEREST_RATE,
    MONEY_FACTOR,
    MONEY_DOWN,
    TRADE_IN_VALUE,
    SALES_TAX,
    ADD_L_FEES,
    NOTES,
    RESIDUAL_VALUE,
    LEASE_TERM,
    ACQUISITION_FEE,
    DISPOSITION_FEE;

    /**
     * Pairs a title string with an explanation string for the tooltip; NOTES and LEASE_TERM have
     * no case here and reach the default.
     */
    public Dialog getDialog(Context context) {
        switch (this) {
            case PRICE:
                 return CarUtils.createTooltipDialog(R.string.calculator_field_title_price,
                         R.string.calculator_field_info_price,
                         context);
            case LOAN_TERM:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_term,
                        R.string.calculator_field_info_loan_term,
                        context);
            case INTEREST_RATE:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_interest,
                        R.string.calculator_field_info_interest,
                        context);
            case MONEY_DOWN:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_money_down,
                        R.string.calculator_field_info_money_down,
                        context);
            case TRADE_IN_VALUE:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_trade_in,
                        R.string.calculator_field_info_trade_in,
                        context);
            case SALES_TAX:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_sales_tax,
                        R.string.calculator_field_info_sales_tax,
                        context);
            case ADD_L_FEES:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_addl_fees,
                        R.string.calculator_field_info_addl_fees,
                        context);
            case RESIDUAL_VALUE:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_residual_value,
                        R.string.calculator_field_info_residual_value,
                        context);
            case MONEY_FACTOR:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_money_factor,
                        R.string.calculator_field_info_money_factor,
                        context);
            case ACQUISITION_FEE:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_acquisition_fee,
                        R.string.calculator_field_info_acquisition_fee,
                        context);
            case DISPOSITION_FEE:
                return CarUtils.createTooltipDialog(R.string.calculator_field_title_disposition_fee,
                        R.string.calculator_field_info_disposition_fee,
                        context);
            default:
                // Reached for NOTES and LEASE_TERM; the lease term input avoids it by passing
                // LOAN_TERM as its dialog.
                throw new IllegalStateException("invalid type");
        }
    }

    /**
     * Uses the application context rather than the fragment's. The required fields are PRICE,
     * LOAN_TERM, INTEREST_RATE, RESIDUAL_VALUE, MONEY_FACTOR and LEASE_TERM, and only those show
     * the error background while empty.
     */
    public CalculatorInput createInput(LoanCalculatorFragment fragment) {
        switch (this) {
            case PRICE:
                // Currency fields allow six integer and two fraction digits, so 12500.456 displays
                // as "$ 12,500.46".
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_price)
                                          .setScheme("$ %s")
                                          .setRequired()
                                          .setNumberFormat(6, 2)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_CURRENCY)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(PRICE)
                                          .create();
            case LOAN_TERM:
                // Zero fraction digits round the display, so 36.6 shows as "37 months" while the
                // raw value stays 36.6.
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_loan_term)
                                          .setScheme("%s months")
                                          .setRequired()
                                          .setNumberFormat(3, 0)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_MONTH)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(LOAN_TERM)
                                          .create();
            case INTEREST_RATE:
                // "%%" is an escaped percent sign, so 5.25 displays as "5.25 %"; four fraction
                // digits are kept.
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_interest)
                                          .setScheme("%s %%")
                                          .setRequired()
                                          .setNumberFormat(2, 4)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_INTEREST_RATE)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(INTEREST_RATE)
                                          .create();
            case MONEY_DOWN:
                // Not required, so an empty entry counts as 0 through inputValue.
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_money_down)
                                          .setScheme("$ %s")
                                          .setNumberFormat(6, 2)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_CURRENCY)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(MONEY_DOWN)
                                          .create();
            case TRADE_IN_VALUE:
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_trade_in)
                                          .setScheme("$ %s")
                                          .setNumberFormat(6, 2)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_CURRENCY)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(TRADE_IN_VALUE)
                                          .create();
            case SALES_TAX:
                // Shares the percent scheme and the interest rate filter with INTEREST_RATE but is
                // optional.
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_sales_tax)
                                          .setScheme("%s %%")
                                          .setNumberFormat(2, 4)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_INTEREST_RATE)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(SALES_TAX)
                                          .create();
            case ADD_L_FEES:
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_addl_fees)
                                          .setScheme("$ %s")
                                          .setNumberFormat(6, 2)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_CURRENCY)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(ADD_L_FEES)
                                          .create();
            case RESIDUAL_VALUE:
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_residual_value)
                                          .setScheme("$ %s")
                                          .setRequired()
                                          .setNumberFormat(6, 2)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_CURRENCY)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(RESIDUAL_VALUE)
                                          .create();
            case MONEY_FACTOR:
                // A bare "%s" scheme adds no hint text, and eight fraction digits keep small
                // values such as 0.0021875 intact.
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_money_factor)
                                          .setScheme("%s")
                                          .setNumberFormat(2, 8)
                                          .setRequired()
                                          .setFilter(ExpressionInputFilter.EXPRESSION_MONEY_FACTOR)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(MONEY_FACTOR)
                                          .create();
            case ACQUISITION_FEE:
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_acquisition_fee)
                                          .setScheme("$ %s")
                                          .setNumberFormat(6, 2)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_CURRENCY)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(ACQUISITION_FEE)
                                          .create();
            case DISPOSITION_FEE:
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_disposition_fee)
                                          .setScheme("$ %s")
                                          .setNumberFormat(6, 2)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_CURRENCY)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(DISPOSITION_FEE)
                                          .create();
            case LEASE_TERM:
                // Uses the LOAN_TERM dialog because LEASE_TERM has no tooltip case.
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_lease_term)
                                          .setScheme("%s months")
                                          .setRequired()
                                          .setNumberFormat(3, 0)
                                          .setFilter(ExpressionInputFilter.EXPRESSION_MONTH)
                                          .setInputValueChangedListener(getValueChangedListener(fragment))
                                          .setDialog(LOAN_TERM)
                                          .create();
            case NOTES:
                // Full-width multiline notes field with no number format, filter, listener or
                // tooltip. Its text bypasses numeric parsing through the multiline branch of
                // afterTextChanged, and edits do not trigger recalculation.
                return new CalculatorInput.Builder(CarBuyerApplication.getContext())
                                          .setTitle(R.string.calculator_field_title_note)
                                          .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                                          .setLayout(R.layout.calculator_notes_field)
                                          .setScheme("%s")
                                          .setInputValue("")
                                          .setInputIndicator(null)
                                          .create();
            default:
                throw new IllegalStateException("invalid type");
        }
    }

    /**
     * INTEREST_RATE has no break. On a lease fragment it returns the interest-to-money-factor
     * pair. Otherwise it falls into the MONEY_FACTOR case, whose instanceof test also fails, and
     * ends at the default plain recalculation. Inside each pair, the cross-field update runs first
     * so the recalculation reads both fields updated.
     */
    public MethodObject getValueChangedListener(LoanCalculatorFragment fragment) {
        switch (this) {
            case INTEREST_RATE:
                if (fragment instanceof LeaseCalculatorFragment) {
                    return new UpdateMultipleListener(
                            new UpdateMoneyFactor(fragment),
                            new UpdateCalculationListener(fragment)
                    );
                }
            case MONEY_FACTOR:
                if (fragment instanceof LeaseCalculatorFragment) {
                    return new UpdateMultipleListener(
                            new UpdateInterestRate(fragment),
                            new UpdateCalculationListener(fragment)
                    );
                }
            default:
                return new UpdateCalculationListener(fragment);
        }
    }

    /**
     * Runs the wrapped listeners in argument order with the same input.
     */
    private class UpdateMultipleListener implements MethodObject<CalculatorInput> {
        private MethodObject[] mMethodObjects;

        private UpdateMultipleListener(MethodObject ... object) {
            mMethodObjects = object;
        }

        @Override
        public void invoke(CalculatorInput value) {
            for (MethodObject object : mMethodObjects) {
                object.invoke(value);
            }
        }
    }

    /**
     * Keeps the money factor field in step when the interest rate field changes on a lease
     * fragment.
     */
    private class UpdateMoneyFactor implements MethodObject<CalculatorInput> {
        private LoanCalculatorFragment mLoanCalculatorFragment;

        private UpdateMoneyFactor(LoanCalculatorFragment calculatorFragment) {
            mLoanCalculatorFragment = calculatorFragment;
        }

        @Override
        public void invoke(CalculatorInput input) {
            // The cast holds because this listener is attached only for lease fragments, whose
            // calculator is taken to be a LeaseCalculator.
            LeaseCalculator calculator = (LeaseCalculator) mLoanCalculatorFragment.getCalculator();

            CalculatorInput interestInput = calculator.getInterestInput();
            CalculatorInput moneyFactorInput = calculator.getMoneyFactorInput();

            // An empty rate clears the money factor as well, so neither field keeps a stale
            // counterpart.
            if (interestInput.isEmptyField()) {
                moneyFactorInput.setValue("");
                return;
            }

            // Partial entries that do not parse leave the money factor unchanged until the rate is
            // valid again.
            if (!interestInput.isValid()) {
                return;
            }

            // A rate of 4.8 gives 4.8 / 2400 = 0.002, formatted with the money factor's eight
            // fraction digits.
            moneyFactorInput.setValue(moneyFactorInput.format(interestInput.inputValue() / 2400));
        }
    }

    /**
     * The inverse of UpdateMoneyFactor, run when the money factor field changes on a lease
     * fragment.
     */
    private class UpdateInterestRate implements MethodObject<CalculatorInput> {
        private LoanCalculatorFragment mLoanCalculatorFragment;

        private UpdateInterestRate(LoanCalculatorFragment calculatorFragment) {
            mLoanCalculatorFragment = calculatorFragment;
        }

        @Override
        public void invoke(CalculatorInput input) {
            LeaseCalculator calculator = (LeaseCalculator) mLoanCalculatorFragment.getCalculator();

            CalculatorInput interestInput = calculator.getInterestInput();
            CalculatorInput moneyFactorInput = calculator.getMoneyFactorInput();

            // An empty money factor clears the interest rate, mirroring the rule above.
            if (moneyFactorInput.isEmptyField()) {
                interestInput.setValue("");
                return;
            }

            if (!moneyFactorInput.isValid()) {
                return;
            }

            // A money factor of 0.00125 gives 0.00125 × 2400 = 3, shown as "3 %" with up to four
            // fraction digits.
            interestInput.setValue(interestInput.format(moneyFactorInput.inputValue() * 2400));
        }
    }

    /**
     * Ignores which field changed and recomputes from the calculator, which reads all fields.
     * Public and static so other code can attach it without an enum constant.
     */
    public static class UpdateCalculationListener implements MethodObject<CalculatorInput> {
        private CalculatorFragment mCalculatorFragment;

        public UpdateCalculationListener(CalculatorFragment calculatorFragment) {
            mCalculatorFragment = calculatorFragment;
        }

        @Override
        public void invoke(CalculatorInput object) {
            // The fragment must be attached to a CalculateActivity, or the cast fails.
            CalculateActivity activity = (CalculateActivity) mCalculatorFragment.getActivity();
            Calculator calculator = mCalculatorFragment.getCalculator();
            // Both totals pass through CarUtils.removeNaNInfinity before formatting, so incomplete
            // input never reaches the display as NaN or infinity.
            double monthly = CarUtils.removeNaNInfinity(calculator.getMonthlyPaid());
            double total = CarUtils.removeNaNInfinity(calculator.getTotalPaid());

            activity.updateCalculate(CarUtils.formatCalculationValue(monthly), CarUtils.formatCalculationValue(total));
        }
    }
}
