package org.fenlador.carguide.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.fenlador.carguide.R;
import org.fenlador.carguide.adapters.UsedModelYearsListAdapter;
import org.fenlador.carguide.newapi.models.GenerationYear;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.objects.ModelGeneration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies real views, measuring and layout inflation for the list and its header.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

    private static ModelGeneration generation(String name, int firstYear, int lastYear, List<GenerationYear> years) {
        ModelGeneration generation = new ModelGeneration();
        generation.setName(name);
        generation.setFirstYear(firstYear);
        generation.setLastYear(lastYear);
        // newest first, as Utils.fillUsedYearsAndGenerationsInfo sorts them
        for (int year = lastYear; year >= firstYear; year--) {
            GenerationYear generationYear = new GenerationYear();
            generationYear.setYear(year);
            generationYear.setModelGeneration(generation);
            years.add(generationYear);
        }
        return generation;
    }

    /**
     * Uses a fixed 480 by 480 size with EXACTLY specs, so rows and header land the same on every
     * run. Called again after each scroll to apply it.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 480);
    }

    @Test
    public void headerStaysOnItsSectionAndIsPushedUpByTheNext() {
        List<GenerationYear> years = new ArrayList<>();
        ModelItem model = new ModelItem();
        model.setModelGenerations(Arrays.asList(generation("2015 - 2017", 2015, 2017, years),
                generation("1980 - 2014", 1980, 2014, years)));
        // Both generations append to the same list, so the rows are 2017, 2016, 2015, then 2014
        // down to 1980: 3 + 35 = 38 rows.
        model.setGenerationYears(years);

        Context context = RuntimeEnvironment.getApplication();
        PinnedHeaderListView list = new PinnedHeaderListView(context);
        UsedModelYearsListAdapter adapter = new UsedModelYearsListAdapter(model);
        list.setAdapter(adapter);
        list.setOnScrollListener(adapter);
        TextView header = (TextView) LayoutInflater.from(context).inflate(R.layout.pinned_used_year_header, list, false);
        list.setPinnedHeaderView(header);
        layout(list);

        // 2017, the first row of its generation: the header sits at the top with its name
        assertEquals("2015 - 2017", header.getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());
        // The first visible row starts its section, so the header is not pushed up.
        assertEquals(0, header.getTop());

        // 2015, the row before 2014 (the next generation's header), first on screen with its
        // bottom above the header's bottom: the header moves up with it
        list.setSelectionFromTop(2, header.getHeight() / 2 - list.getChildAt(2).getHeight());
        layout(list);

        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("2015 - 2017", header.getText().toString());
        assertTrue(header.getTop() < 0);
        // The header's bottom follows the first row's bottom, which lies above the header's
        // height, so its top is negative.
        assertEquals(list.getChildAt(0).getBottom() - header.getHeight(), header.getTop());
    }
}
