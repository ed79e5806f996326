package org.fenlador.carguide.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.TestedCarView;
import org.fenlador.carguide.views.CROverallScoreCircleView;
import org.fenlador.carguide.views.CarReliabilitySatisfactionProgress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelDetailsActivityTest {

    /** The card of the tested car with this trim: the view whose click opens the trim. */
    static View testedCar(View screen, String trim) {
        // Walks up from the trim's text to the nearest ancestor tagged with a TestedCarView. If no
        // ancestor has the tag, the loop ends on null and the assert reports the trim.
        View view = JobTestSupport.withText(screen, trim);
        while (view != null && !(view.getTag() instanceof TestedCarView)) {
            view = (View) view.getParent();
        }
        assertNotNull("no tested car " + trim, view);
        return view;
    }

    /** The view with this id in the row whose name view shows this name. */
    static View inRow(View screen, String name, int id) {
        // Only the name view's direct parent is searched for the id, so the value must sit in the
        // same row container as the name.
        View nameView = JobTestSupport.withText(screen, name);
        assertNotNull("no row " + name, nameView);
        return ((View) nameView.getParent()).findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aNewModelShowsItsTestedCarsRatingsSpecsWarrantyAndPricing() {
        ModelDetailsActivity details = JobTestSupport.openModel("Aurora", false, "Breeze");
        final View screen = details.findViewById(R.id.scroll_content);
        final View pricing = screen.findViewById(R.id.model_details_pricing_link);
        // The survey and the pricing lookup answer on their own. The test waits for the states it
        // takes as both answers having arrived: the reliability info text hidden and the pricing
        // link no longer selected.
        JobTestSupport.waitUntil("the reliability survey and the pricing lookup", () ->
                screen.findViewById(R.id.text_reliability_info).getVisibility() == View.GONE && !pricing.isSelected());

        // the newest new year, 2025 (model year 10125), with its price range
        assertEquals("2025 Aurora Breeze", text(screen.findViewById(R.id.text_model_name)));
        assertEquals("MSRP: $24,500 - $31,400", text(screen.findViewById(R.id.text_model_msrp)));

        // a tested car with its overall score and ratings: the model's predicted reliability (72 of
        // 100) and owner satisfaction (4 of 5)
        View lx = testedCar(screen, "LX 4-door sedan 2.0L");
        assertEquals(76, ((CROverallScoreCircleView) lx.findViewById(R.id.trim_header_overall_score)).getOverallScore());
        assertEquals("34", text(inRow(lx, "Overall mpg", R.id.rating_text_value)));
        CarReliabilitySatisfactionProgress predicted = (CarReliabilitySatisfactionProgress) inRow(lx, "Predicted reliability", R.id.crsp_view);
        assertEquals(72, predicted.getCurrentValue());
        assertEquals("Better than average", predicted.getTitle());
        // Owner satisfaction of 4 of 5 shows as 80 on the bar's 0 to 100 scale.
        assertEquals(80, ((CarReliabilitySatisfactionProgress) inRow(lx, "Owner satisfaction", R.id.crsp_view)).getCurrentValue());

        // reliability from the active 2025 survey
        View reliability = screen.findViewById(R.id.model_details_reliability);
        // The survey's 74 differs from the trim card's 72, so this checks that the section reads
        // the survey rather than the predicted reliability.
        assertEquals(74, ((CarReliabilitySatisfactionProgress) inRow(reliability, "Aurora Breeze", R.id.crsp_view)).getCurrentValue());

        // specs, crash safety, frontal crash prevention and the make's warranty
        assertEquals("EX, LX, Touring", text(inRow(screen, "Trim lines", R.id.text_general_spec_value)));
        assertEquals("4", text(inRow(screen, "NHTSA front crash, passenger", R.id.text_general_spec_value)));
        assertEquals("Standard", text(inRow(screen, "Automatic braking, city speeds", R.id.text_general_spec_value)));
        assertEquals("5/Unlimited", text(inRow(screen, "Rust-through, years/miles", R.id.rating_text_value)));

        // the scored older survey links to the used years
        screen.findViewById(R.id.text_reliability_more_info).performClick();
        assertEquals(ModelDetailsActivity.TAB_POSITION_USED_CARS,
                ((ViewPager) details.findViewById(R.id.pager_adapter_new_used_model)).getCurrentItem());

        // the pricing link, with its arrow, opens the price guide on this model year's trims
        assertTrue(pricing.isEnabled());
        // Compound drawables come as left, top, right, bottom, so index 2 is the arrow at the end
        // of the text.
        assertNotNull(((TextView) pricing).getCompoundDrawables()[2]);
        pricing.performClick();
        final MakesModelsChromeTrimsActivity prices = JobTestSupport.startNext(details, MakesModelsChromeTrimsActivity.class);
        // The trims load after the price guide opens, so the test waits for a known trim to
        // appear.
        JobTestSupport.waitUntil("the model's trims", () ->
                JobTestSupport.withText(prices.findViewById(android.R.id.list), "LX 4dr Sedan 2.0L CVT") != null);
    }
}
