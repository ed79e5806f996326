package org.fenlador.carguide.activities;

import android.os.Looper;
import android.view.View;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.views.CROverallScoreCircleView;
import org.fenlador.carguide.views.CarReliabilitySatisfactionProgress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.fenlador.carguide.activities.ModelDetailsActivityTest.inRow;
import static org.fenlador.carguide.activities.ModelDetailsActivityTest.testedCar;
import static org.fenlador.carguide.activities.ModelDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimDetailsActivityTest {

    @Test
    public void aTestedCarOpensItsTrimWithScoresRatingsFuelEconomyAndSpecs() {
        // Opens the non-used Aurora Breeze, so the trim reached is the newest model year's, not a
        // used one.
        ModelDetailsActivity details = JobTestSupport.openModel("Aurora", false, "Breeze");
        testedCar(details.findViewById(R.id.scroll_content), "LX 4-door sedan 2.0L").performClick();
        // Robolectric records the start the tap asks for instead of running it, so the trim screen
        // is brought up from the details screen's next started intent.
        TrimDetailsActivity trim = JobTestSupport.startNext(details, TrimDetailsActivity.class);
        final View screen = trim.findViewById(R.id.scroll_content);

        // the header: the car's model year, trim and overall score; the year is recommended
        View header = screen.findViewById(R.id.include_header);
        assertEquals("2025 Aurora Breeze", text(header.findViewById(R.id.text_trim_header_model_description)));
        assertEquals("LX 4-door sedan 2.0L", text(header.findViewById(R.id.text_trim_header_trim_description)));
        // The overall score is read from the circle view itself, not from any text, so a change in
        // how it is drawn doesn't affect this check.
        assertEquals(76, ((CROverallScoreCircleView) header.findViewById(R.id.trim_header_overall_score)).getOverallScore());
        assertEquals(View.VISIBLE, header.findViewById(R.id.trim_header_texts_recommended_relative_container).getVisibility());

        // overview and report card
        assertEquals("34", text(screen.findViewById(R.id.trim_details_overview_overall_mpg_value_text)));
        // The report card's reliability bar holds the raw value, 72, not the words shown for it.
        assertEquals(72, ((CarReliabilitySatisfactionProgress) inRow(screen.findViewById(R.id.fragment_trim_details_report_card),
                "Predicted reliability", R.id.crsp_view)).getCurrentValue());

        // a rating with its tests, which open on a tap; a rating the car lacks shows N/A
        View acceleration = (View) inRow(screen, "Acceleration", R.id.rating_description).getParent().getParent();
        assertEquals("VERY GOOD", text(inRow(acceleration, "Acceleration", R.id.rating_description)));
        View tests = acceleration.findViewById(R.id.subratings_container);
        assertEquals(View.GONE, tests.getVisibility());
        acceleration.performClick();
        // Lets whatever the tap queued on the main thread run before the subratings' visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tests.getVisibility());
        assertEquals("8.6", text(inRow(tests, "0-60 mph, sec.", R.id.rating_text_value)));
        assertEquals("N/A", text(inRow(screen, "Third-row seat comfort", R.id.rating_description)));

        // fuel economy and specifications (a towing capacity of 0 shows as none)
        assertEquals("23/47", text(inRow(screen, "City/highway mpg", R.id.rating_text_value)));
        assertEquals("60.8/39.2", text(inRow(screen, "Percent weight, front/rear", R.id.rating_text_value_light)));
        assertEquals("--", text(inRow(screen, "Towing capacity, lb.", R.id.rating_text_value_light)));

        // the pricing link finds the model year's trims
        final View pricing = screen.findViewById(R.id.fragment_trim_details_pricing_link);
        // The link stays selected while the lookup runs; once it isn't, being enabled means trims
        // were found.
        JobTestSupport.waitUntil("the pricing lookup", () -> !pricing.isSelected());
        assertTrue(pricing.isEnabled());
    }
}
