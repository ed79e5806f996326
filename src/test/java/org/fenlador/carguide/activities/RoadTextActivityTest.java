package org.fenlador.carguide.activities;

import android.os.Looper;
import android.view.View;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.fenlador.carguide.activities.ModelDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoadTextActivityTest {

    /** The section (header, text and footer) whose header shows this title. */
    private static View section(RoadTextActivity road, String title) {
        // Assumes the header's text view sits two levels below the section view. A missing title
        // throws here.
        return (View) JobTestSupport.withText(road.findViewById(R.id.linear_content), title).getParent().getParent();
    }

    @Test
    public void theRoadTestOpensOneSectionAtATimeAndTheWarrantyTable() {
        ModelDetailsActivity details = JobTestSupport.openModel("Aurora", false, "Breeze");
        details.findViewById(R.id.text_road_test_link).performClick();
        RoadTextActivity road = JobTestSupport.startNext(details, RoadTextActivity.class);

        assertEquals("Aurora Breeze Road Test", text(road.findViewById(R.id.text_summary_header)));
        // Text rendered from HTML can carry trailing line breaks, so it is trimmed before
        // comparing.
        assertEquals("A composed, comfortable sedan that is easy to live with.", text(road.findViewById(R.id.text_html_summary)).trim());

        // every section starts closed; a tap opens it
        View driving = section(road, "Driving");
        View drivingText = driving.findViewById(R.id.text_html_content);
        assertEquals(View.GONE, drivingText.getVisibility());
        driving.findViewById(R.id.text_header).performClick();
        // The tap's effect is checked only after the main looper has run the work it posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, drivingText.getVisibility());
        assertEquals("Both engines are smooth; handling is secure.", text(drivingText).trim());

        // opening the warranty closes the driving section and shows the make's warranty table
        View warranty = section(road, "Warranty");
        warranty.findViewById(R.id.text_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one section is open at a time, so opening the warranty hides the driving text.
        assertEquals(View.GONE, drivingText.getVisibility());
        assertEquals(View.VISIBLE, warranty.findViewById(R.id.frame_footer).getVisibility());
        assertEquals("5/Unlimited", text(warranty.findViewById(R.id.text_rust_through_value)));
        // Values are years/miles: 3 years or 36000 miles.
        assertEquals("3/36000", text(warranty.findViewById(R.id.text_roadside_value)));
    }
}
