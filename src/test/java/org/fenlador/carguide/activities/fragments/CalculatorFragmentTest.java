package org.fenlador.carguide.activities.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.CalculateActivity;
import org.fenlador.carguide.activities.MakesModelsChromeTrimsActivity;
import org.fenlador.carguide.activities.SaveCalculationActivity;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.objects.SavedCalculation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {

    @Test
    public void aFailedCarSelectionAfterASelectedCarSavesNoCar() {
        // The requests below go to the local server, so it is started and the constants loaded
        // before they are made.
        JobTestSupport.startServer();
        CarConstants.init(RuntimeEnvironment.getApplication());
        // The first make's first model, and its first trim, stand in for the user's pick.
        NewChromeModel model = HttpHelper.getChromeMakesRequest(true).executeRequest().getBody().get(0).getNewChromeModels().get(0);
        NewChromeTrim trim = HttpHelper.getChromeTrimsRequest(model, true).executeRequest().getBody().get(0);
        CalculateActivity calculator = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        View loan = null;
        // The calculator's pages are told apart by caller id; only the loan page is kept.
        for (Fragment page : calculator.getFragmentManager().getFragments()) {
            if (((CalculatorFragment) page).getCallerID() == SavedCalculation.TYPE_CALCULATION_LOAN) {
                loan = page.getView();
            }
        }

        // The price guide hands back the trim picked and its price (RatingsAndPriceGuideTest goes
        // through it).
        Intent selection = selectACar(calculator, loan);
        // The intent the price guide hands back: the trim and its MSRP as the price.
        Intent picked = new Intent()
                .putExtra(CalculatorFragment.KEY_MI_TRIM, trim)
                .putExtra(CalculatorFragment.KEY_MI_PRICE, trim.getMsrp());
        shadowOf(calculator).receiveResult(selection, Activity.RESULT_OK, picked);
        assertEquals(View.VISIBLE, loan.findViewById(R.id.relative_selected_texts_main).getVisibility());

        // The next selection comes back without its data
        shadowOf(calculator).receiveResult(selectACar(calculator, loan), Activity.RESULT_OK, null);
        assertEquals("Failed to get price data", ShadowToast.getTextOfLatestToast());
        // Term and rate are filled in so the save has a complete loan to work with.
        JobTestSupport.calculatorField(loan, "LOAN TERM").setText("60");
        JobTestSupport.calculatorField(loan, "INTEREST RATE").setText("6");
        calculator.findViewById(R.id.button_calculator_save).performClick();

        Intent save = shadowOf(calculator).getNextStartedActivity();
        assertEquals(SaveCalculationActivity.class.getName(), save.getComponent().getClassName());
        SavedCalculation calculation = (SavedCalculation) save.getSerializableExtra(SaveCalculationActivity.KEY_SAVED_CALCULATION);
        // The price from the earlier good pick stays in the price field, compared exactly.
        assertEquals(trim.getMsrp(), calculation.getPriceInput(), 0);
        // The car itself is dropped by the failed selection, so the saved calculation names none.
        assertNull(calculation.getSelectedCar());
    }

    private static Intent selectACar(CalculateActivity calculator, View loan) {
        // Returns the started intent so receiveResult can match the result to the request it
        // answers.
        loan.findViewById(R.id.link_calc_select_car).performClick();
        Intent intent = shadowOf(calculator).getNextStartedActivity();
        assertEquals(MakesModelsChromeTrimsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
