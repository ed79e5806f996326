package org.fenlador.carguide;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configuration refresh runs at most once an hour: the cache holds a configuration other than
 * the one the server has, so a download shows as the server's copy in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * This must differ from SERVED, or the tests could not tell a download from no download.
     */
    private static final File UPDATED = new File("src/test/data/carcof_updated");
    private static final File SERVED = new File("src/main/res/raw/carcof");

    private File mCached;

    @Before
    public void lastRefreshedNow() throws Exception {
        JobTestSupport.startServer();
        // The refresh writes its download over this file, so the assertions read it afterwards.
        mCached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "carcof");
        FileUtils.copyFile(UPDATED, mCached);
        // This stamps the last refresh at the current clock; the offsets below count from here.
        SharedPreferencesHelper.getInstance().updateConfInfoDate();
    }

    @After
    public void restoreTheClock() {
        // The Joda clock offset is static, so leaving it set would shift the time for every later
        // test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void refresh() {
        // Flags 0, start id 1.
        final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        // The refresh ends off the main thread when the service stops itself, so the test waits
        // for that instead of asserting at once.
        JobTestSupport.waitUntil("the refresh to end", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aRefreshWithinTheHourDownloadsNothing() throws Exception {
        // 59 * 60 * 1000 = 3,540,000 ms, a minute short of the hour.
        DateTimeUtils.setCurrentMillisOffset(59 * 60 * 1000L);

        refresh();

        assertArrayEquals(FileUtils.readFileToByteArray(UPDATED), FileUtils.readFileToByteArray(mCached));
    }

    @Test
    public void aRefreshAfterTheHourDownloadsTheConfiguration() throws Exception {
        DateTimeUtils.setCurrentMillisOffset(61 * 60 * 1000L);

        refresh();

        assertArrayEquals(FileUtils.readFileToByteArray(SERVED), FileUtils.readFileToByteArray(mCached));
    }
}
