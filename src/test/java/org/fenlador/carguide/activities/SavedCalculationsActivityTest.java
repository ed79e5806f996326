package org.fenlador.carguide.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.CalculatorFragment;
import org.fenlador.carguide.activities.fragments.LoanCalculatorFragment;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.objects.SavedCalculation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedCalculationsActivityTest {

    @Before
    public void setUp() {
        CarConstants.init(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The loan calculator's page. */
    private static View loanPage(CalculateActivity calculators) {
        for (Fragment page : calculators.getFragmentManager().getFragments()) {
            if (page instanceof LoanCalculatorFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("No loan calculator");
    }

    @Test
    public void savedLoanIsListedAndOpensWithItsValuesAndCar() {
        JobTestSupport.startServer();
        // The first make's first model and its first trim are used. The assertions below read the
        // trim's own fields rather than fixed names, so any served trim works.
        NewChromeModel model = HttpHelper.getChromeMakesRequest(true).executeRequest().getBody().get(0).getNewChromeModels().get(0);
        NewChromeTrim trim = HttpHelper.getChromeTrimsRequest(model, true).executeRequest().getBody().get(0);
        CalculateActivity calculators = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        idle();
        View loan = loanPage(calculators);
        // The car and its price, as the price guide hands them back
        loan.findViewById(R.id.link_calc_select_car).performClick();
        // The price guide does not run here; its result is handed back as it would return, with a
        // price of 20000.
        shadowOf(calculators).receiveResult(shadowOf(calculators).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(CalculatorFragment.KEY_MI_TRIM, trim).putExtra(CalculatorFragment.KEY_MI_PRICE, 20000));
        for (String[] entry : new String[][]{{"LOAN TERM", "60"}, {"INTEREST RATE", "6"}}) {
            EditText input = JobTestSupport.calculatorField(loan, entry[0]);
            input.requestFocus();
            input.setText(entry[1]);
            // Runs the recalculation the edit posted before the next field is set.
            idle();
        }
        calculators.findViewById(R.id.button_calculator_save).performClick();
        Intent save = shadowOf(calculators).getNextStartedActivity();
        assertEquals(SaveCalculationActivity.class.getName(), save.getComponent().getClassName());

        SaveCalculationActivity saveDialog = Robolectric.buildActivity(SaveCalculationActivity.class, save).setup().get();
        ((EditText) saveDialog.findViewById(R.id.edit_calculation_name)).setText("Family car");
        saveDialog.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(saveDialog).getResultCode());

        SavedCalculationsActivity saved = Robolectric.buildActivity(SavedCalculationsActivity.class).setup().get();
        idle();
        ListView list = (ListView) saved.findViewById(R.id.list_saved_calculations);
        // the loan section's header, then the calculation
        assertEquals(2, list.getAdapter().getCount());
        // Index 1 is the calculation row just after the header.
        View row = list.getChildAt(1);
        assertEquals("Family car", text(row, R.id.text_saved_calc_name));
        // A rate entered as 6 is shown as 6.0.
        assertEquals("60 months @ 6.0%", text(row, R.id.text_saved_calc_term_rate));
        // 0.005 * 20000 / (1 - 1.005^-60) = 100 / 0.258628 = 386.656 a month, 60 of them 23199.36
        assertEquals("$ 386.66 / month", text(row, R.id.text_saved_calc_month_payment));
        assertEquals("$ 23,199.36 total", text(row, R.id.text_saved_calc_total_payment));

        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertEquals(CalculateActivity.class.getName(), open.getComponent().getClassName());
        CalculateActivity reopened = Robolectric.buildActivity(CalculateActivity.class, open).setup().get();
        idle();
        View pager = reopened.findViewById(R.id.pager_calculators);
        // On reopening, the fields show their values with units: $ for the price, months for the
        // term and % for the rate.
        assertEquals("$ 20,000", JobTestSupport.calculatorField(pager, "PRICE").getText().toString());
        assertEquals("60 months", JobTestSupport.calculatorField(pager, "LOAN TERM").getText().toString());
        assertEquals("6 %", JobTestSupport.calculatorField(pager, "INTEREST RATE").getText().toString());
        assertEquals("$ 386.66", text(reopened.getWindow().getDecorView(), R.id.text_calculator_monthly));
        View car = loanPage(reopened).findViewById(R.id.relative_selected_texts_main);
        assertEquals(View.VISIBLE, car.getVisibility());
        // The line joins model year, make and model with single spaces.
        assertEquals(trim.getModelYear() + " " + trim.getMakeName() + " " + trim.getModelName(), text(car, R.id.text_selected_make_model));
        assertEquals(trim.getName(), text(car, R.id.text_selected_trim));
    }

    @Test
    public void saveNeedsANameThatNoOtherCalculationHas() {
        SharedPreferencesHelper.getInstance().saveCalculation(new SavedCalculation.Builder()
                .setType(SavedCalculation.TYPE_CALCULATION_LOAN).setName("Family car")
                .setID("Family car".hashCode()).setPriceInput(30000).build());
        CalculateActivity calculators = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        idle();
        calculators.findViewById(R.id.button_calculator_save).performClick();
        SaveCalculationActivity saveDialog = Robolectric.buildActivity(SaveCalculationActivity.class,
                shadowOf(calculators).getNextStartedActivity()).setup().get();
        View save = saveDialog.findViewById(R.id.button_save);
        EditText name = (EditText) saveDialog.findViewById(R.id.edit_calculation_name);
        // no car, so no name yet
        assertFalse(save.isEnabled());

        name.setText("Family car");
        save.performClick();
        // A name already taken shows the warning and keeps save disabled, so the click saves
        // nothing.
        assertEquals(View.VISIBLE, saveDialog.findViewById(R.id.text_warning).getVisibility());
        assertFalse(save.isEnabled());

        // clearing the name clears the warning, and still saves nothing
        name.setText("");
        assertFalse(save.isEnabled());
    }

    @Test
    public void deletingTheSelectedCalculationEmptiesTheList() {
        SharedPreferencesHelper.getInstance().saveCalculation(new SavedCalculation.Builder()
                .setType(SavedCalculation.TYPE_CALCULATION_LEASE).setName("Lease offer")
                .setID("Lease offer".hashCode()).setPriceInput(30000).build());
        SavedCalculationsActivity saved = Robolectric.buildActivity(SavedCalculationsActivity.class).setup().get();
        idle();
        ListView list = (ListView) saved.findViewById(R.id.list_saved_calculations);
        assertEquals("Lease", text(list.getChildAt(0), R.id.text_saved_calc_header));
        assertEquals("Lease offer", text(list.getChildAt(1), R.id.text_saved_calc_name));

        // A long press opens a menu whose delete entry is found by its text.
        list.getChildAt(1).performLongClick();
        idle();
        JobTestSupport.withText(saved.getWindow().getDecorView(), saved.getString(R.string.saved_calculations_delete)).performClick();
        idle();

        // The count is 0, not 1, because the section header goes away with the last calculation.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.text_saved_calculations_empty).getVisibility());
        // The deletion reaches the stored calculations, not only the list on screen.
        assertTrue(SharedPreferencesHelper.getInstance().getSavedCalculations().isEmpty());
    }
}
