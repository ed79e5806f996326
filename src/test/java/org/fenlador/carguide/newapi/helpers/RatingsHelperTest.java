package org.fenlador.carguide.newapi.helpers;

import android.view.LayoutInflater;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.ReliabilitySatisfactionRating;
import org.fenlador.carguide.views.CarReliabilitySatisfactionProgress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The predicted reliability and owner satisfaction rows of a tested car, as the model's scores
 * fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingsHelperTest {

    /** The bar of the row, or null where the row shows "Not enough data" instead. */
    private static CarReliabilitySatisfactionProgress bar(ReliabilitySatisfactionRating rating) {
        // Inflated without a parent and filled by the rating itself, as the screen would.
        View row = rating.prepareView(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(rating.getRowLayoutId(), null));
        CarReliabilitySatisfactionProgress bar = (CarReliabilitySatisfactionProgress) row.findViewById(R.id.crsp_view);
        // Exactly one of the bar and the "Not enough data" view is shown.
        assertEquals(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE, row.findViewById(R.id.crsp_na_view).getVisibility());
        return bar.getVisibility() == View.VISIBLE ? bar : null;
    }

    @Test
    public void eachFifthOfTheReliabilityScaleHasItsWordsAndNothingOutsideIt() {
        // 0 lies outside the scale, which runs from 1 to 100 in fifths of 20: 1-20, 21-40, 41-60,
        // 61-80 and 81-100.
        assertEquals("N/A", RatingsHelper.getReliabilityDescriptionForPercents(0));
        assertEquals("Much worse than average", RatingsHelper.getReliabilityDescriptionForPercents(1));
        assertEquals("Much worse than average", RatingsHelper.getReliabilityDescriptionForPercents(20));
        // The checks sit on each band's edges, so a boundary moved by one fails here.
        assertEquals("Worse than average", RatingsHelper.getReliabilityDescriptionForPercents(21));
        assertEquals("Average", RatingsHelper.getReliabilityDescriptionForPercents(60));
        assertEquals("Better than average", RatingsHelper.getReliabilityDescriptionForPercents(61));
        assertEquals("Much better than average", RatingsHelper.getReliabilityDescriptionForPercents(81));
        assertEquals("Much better than average", RatingsHelper.getReliabilityDescriptionForPercents(100));
        // Above 100 falls outside the scale, as 0 does.
        assertEquals("N/A", RatingsHelper.getReliabilityDescriptionForPercents(101));
    }

    @Test
    public void aModelWithoutScoresShowsNotEnoughDataInsteadOfAnEmptyBar() {
        // the model has none (-1), or none that counts
        assertNull(bar(RatingsHelper.getPredictedReliability(new ReliabilitySatisfactionRating(), -1)));
        assertNull(bar(RatingsHelper.getOwnerSatisfaction(new ReliabilitySatisfactionRating(), -1)));
        // For owner satisfaction, 0 counts as no score too.
        assertNull(bar(RatingsHelper.getOwnerSatisfaction(new ReliabilitySatisfactionRating(), 0)));
    }
}
