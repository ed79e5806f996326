package org.fenlador.carguide.objects;

import org.joda.time.DateTime;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VRVideoInfoTest {

    @Test
    public void theInfoIsKeptForAWeek() {
        VRVideoInfo info = new VRVideoInfo();

        // 6 and 8 days fall on either side of the seven-day limit, away from the exact boundary.
        info.mLastTimeUpdated = DateTime.now().minusDays(6).getMillis();
        assertFalse(info.isOutDated());

        info.mLastTimeUpdated = DateTime.now().minusDays(8).getMillis();
        assertTrue(info.isOutDated());
    }
}
