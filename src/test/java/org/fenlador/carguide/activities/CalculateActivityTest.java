package org.fenlador.carguide.activities;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.views.CarsTabPageIndicator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculateActivityTest {

    private CalculateActivity mActivity;

    @Before
    public void setUp() {
        CarConstants.init(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pager page whose fields include one with this title. */
    private View page(String title) {
        // Pages are found by a field's title rather than an index, because the pager's children
        // are only the pages it has created, and their order is not fixed.
        ViewGroup pager = (ViewGroup) mActivity.findViewById(R.id.pager_calculators);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (JobTestSupport.calculatorField(pager.getChildAt(i), title) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + title);
    }

    private void type(View page, String title, String value) {
        EditText field = JobTestSupport.calculatorField(page, title);
        assertNotNull(title, field);
        // The field is focused before its text is set, as in real typing.
        field.requestFocus();
        field.setText(value);
        // Idling after each field lets the recalculation run before the next value is typed.
        idle();
    }

    private String shown(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void loanAndLeaseFromTypedValues() {
        View loan = page("LOAN TERM");
        type(loan, "PRICE", "20000");
        type(loan, "LOAN TERM", "60");
        type(loan, "INTEREST RATE", "6");
        type(loan, "DOWN PAYMENT", "2000");
        type(loan, "TRADE-IN VALUE", "1500");
        type(loan, "SALES TAX", "5");
        type(loan, "ADDITIONAL FEES", "500");

        // financed 20000 + 5% of 20000 + 500 - 1500 - 2000 = 18000; r = 6 / 100 / 12 = 0.005,
        // n = 60: 1.005^60 = 1.348850, 1.005^-60 = 0.741372; monthly = 0.005 * 18000 / (1 -
        // 0.741372) = 90 / 0.258628 = 347.99; total = 347.9904 * 60 + 2000 + 1500 = 24379.43
        assertEquals("$ 347.99", shown(R.id.text_calculator_monthly));
        // The total is formatted with grouping commas and two decimals.
        assertEquals("$ 24,379.43", shown(R.id.text_calculator_total));

        ((CarsTabPageIndicator) mActivity.findViewById(R.id.pager_tabs_calculators)).getTabAsTextViewAt(1).performClick();
        idle();
        View lease = page("LEASE TERM");
        type(lease, "PRICE", "30000");
        type(lease, "LEASE TERM", "36");
        type(lease, "RESIDUAL VALUE", "16000");
        type(lease, "MONEY FACTOR", "0.0025");
        type(lease, "DOWN PAYMENT", "2500");
        type(lease, "SALES TAX", "6");
        type(lease, "ACQUISITION FEE", "500");
        type(lease, "DISPOSITION FEE", "400");

        // the money factor fills in the rate: 0.0025 * 2400 = 6 %
        assertEquals("6 %", JobTestSupport.calculatorField(lease, "INTEREST RATE").getText().toString());
        // cost 30000 + 500 - 2500 = 28000; depreciation (28000 - 16000) / 36 = 333.33; finance
        // (28000 + 16000) * 0.0025 = 110; monthly (333.33 + 110) * 1.06 = 469.93; total
        // 469.9333 * 36 + 2500 + 400 = 16917.60 + 2900 = 19817.60
        assertEquals("$ 469.93", shown(R.id.text_calculator_monthly));
        assertEquals("$ 19,817.60", shown(R.id.text_calculator_total));
    }

    @Test
    public void anEmptyRequiredFieldComputesNoPayment() {
        View loan = page("LOAN TERM");
        type(loan, "PRICE", "20000");
        type(loan, "LOAN TERM", "60");
        type(loan, "INTEREST RATE", "6");
        // Clearing the price after the other fields shows that the result goes back to zero
        // instead of keeping the last value.
        type(loan, "PRICE", "");

        assertEquals("$ 0.00", shown(R.id.text_calculator_monthly));
        assertEquals("$ 0.00", shown(R.id.text_calculator_total));
    }
}
