package org.fenlador.carguide.activities;

import android.view.View;
import android.widget.ListView;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.fenlador.carguide.activities.ModelDetailsActivityTest.inRow;
import static org.fenlador.carguide.activities.ModelDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UsedModelDetailsActivityTest {

    /** The generation label over the row of this year, or null where the row shows none. */
    private static String generationOver(ListView years, String year) {
        // Every row has the header view; only the first row of a generation shows it.
        View label = inRow(years, year, R.id.list_item_used_year_selector_header);
        return label.getVisibility() == View.VISIBLE ? text(label) : null;
    }

    @Test
    public void aUsedModelListsItsYearsByGenerationAndAYearOpensItsDetails() {
        ModelDetailsActivity details = JobTestSupport.openModel("Aurora", true, "Breeze");

        // the used years, newest first, each generation labelled at its first row
        ListView years = (ListView) details.findViewById(R.id.list_used_years_selector);
        // Three years, 2021, 2018 and 2017, across two generations.
        assertEquals(3, years.getAdapter().getCount());
        assertEquals("Current", generationOver(years, "2021"));
        // 2018 opens the 2016-2018 generation, so it carries the label even though 2017 follows
        // it.
        assertEquals("2016-2018", generationOver(years, "2018"));
        // 2017 is the second row of the same generation, so its header is hidden.
        assertNull(generationOver(years, "2017"));

        // The row is found by its text rather than a fixed position, so this doesn't depend on the
        // list's order.
        View row = JobTestSupport.withText(years, "2018");
        int position = years.getPositionForView(row);
        // performItemClick needs the row's position and id as well as its view, as a real tap
        // would supply them.
        years.performItemClick(row, position, years.getItemIdAtPosition(position));
        final UsedModelDetailsActivity used = JobTestSupport.startNext(details, UsedModelDetailsActivity.class);
        // The title view only exists once the year's details have loaded, so its presence is the
        // signal to go on.
        JobTestSupport.waitUntil("the year's details", () -> used.findViewById(R.id.text_used_model_title) != null);

        // model year 10118 with the owners' reports, its specs and the generation's road test
        View screen = used.findViewById(R.id.scroll_content);
        assertEquals("2018 Aurora Breeze", text(screen.findViewById(R.id.text_used_model_title)));
        assertEquals("Average", text(screen.findViewById(R.id.include_reliability_row).findViewById(R.id.text_ownr_rew_value_desc)));
        assertEquals("66%", text(screen.findViewById(R.id.include_ownr_sat_row).findViewById(R.id.text_ownr_rew_text_value)));
        assertEquals("28", text(screen.findViewById(R.id.text_used_model_mpg_value)));
        assertEquals("EX, LX", text(inRow(screen, "Trim lines", R.id.text_general_spec_value)));
        // The safety text covers both generations, not just the one 2018 belongs to.
        assertEquals("Good crash-test results in both generations; the later one adds automatic emergency braking as standard.",
                text(screen.findViewById(R.id.text_safety_description)));
        assertNotNull(JobTestSupport.withText(screen.findViewById(R.id.fragment_used_model_video_gallery), "2018 Aurora Breeze road test"));
    }
}
