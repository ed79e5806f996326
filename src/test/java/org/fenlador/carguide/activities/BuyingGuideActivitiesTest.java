package org.fenlador.carguide.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyingGuideActivitiesTest {

    @Before
    public void setUp() {
        // The constants must be set up before any screen is built.
        CarConstants.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aGuideFromTheListShowsItsHtml() {
        BuyingGuideListActivity list = Robolectric.buildActivity(BuyingGuideListActivity.class).setup().get();
        // The list fills asynchronously, so the main looper is idled before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView guides = (ListView) list.findViewById(R.id.list_buying_guides);
        // the fourth row, after loan, lease or buy and price
        assertEquals("Your Trade-in", ((TextView) guides.getChildAt(3).findViewById(R.id.text_title_guide)).getText().toString());

        // The click passes the row's view, its position and its adapter id, as a real tap would.
        guides.performItemClick(guides.getChildAt(3), 3, guides.getAdapter().getItemId(3));
        Intent open = shadowOf(list).getNextStartedActivity();
        BuyingGuideDetailsActivity guide = Robolectric.buildActivity(BuyingGuideDetailsActivity.class, open).setup().get();
        // The guide's HTML is loaded asynchronously.
        shadowOf(Looper.getMainLooper()).idle();

        String text = ((TextView) guide.findViewById(R.id.text_html_guide)).getText().toString();
        // guides/trade_in.html, its heading and paragraphs as text, without the tags
        assertTrue(text, text.startsWith("Your Trade-in\n"));
        assertTrue(text, text.contains("Know what your current car is worth before you visit the dealer."));
        // The tags are rendered as formatting, not shown as text.
        assertTrue(text, !text.contains("<p>"));
        assertEquals("Your Trade-in", ((TextView) guide.findViewById(R.id.abar_title)).getText().toString());
    }
}
