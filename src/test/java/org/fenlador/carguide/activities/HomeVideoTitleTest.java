package org.fenlador.carguide.activities;

import android.widget.TextView;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeVideoTitleTest {

    /**
     * Read when the test object is built, before the test changes the default, so the after-step
     * can restore it.
     */
    private final DateTimeZone mZone = DateTimeZone.getDefault();

    @After
    public void restoreTheTimeZone() {
        // The default zone is shared by the whole JVM, so leaving Kolkata set would shift times in
        // later tests.
        DateTimeZone.setDefault(mZone);
    }

    @Test
    public void theTitleShowsTheServedVideosLength() {
        // a zone half an hour off UTC, where a length taken for a time of day is 30 minutes off
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Kolkata"));

        final HomeActivity home = JobTestSupport.startApp();
        // The title is filled in only after the video info arrives, so it is read after the wait.
        JobTestSupport.waitUntil("the 360 video info", () -> !home.isWaitingForSomeone());

        // the served video lasts one second
        assertEquals("360\u00b0 Video (0:01)",
                ((TextView) home.findViewById(R.id.text_home_video_title)).getText().toString());
    }
}
