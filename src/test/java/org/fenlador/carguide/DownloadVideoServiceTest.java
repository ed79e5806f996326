package org.fenlador.carguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

import org.fenlador.carguide.helpers.HttpHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadVideoServiceTest {

    @Test
    public void aVideoLargerThanTheFreeSpaceIsNotKeptAndTheFailureIsReported() {
        // The server must be up before the video info request below.
        JobTestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        CarConstants.init(context);
        // the served video, as if it were larger than the space left
        VRVideoInfo info = HttpHelper.getVrVideoInfoFileRequest().executeRequest();
        // Twice the free space, so the size check fails whatever the machine has free. The folder
        // must exist: getFreeSpace gives 0 for a missing path, and a size of 0 would fit.
        info.size = 2 * new File(CarConstants.VR_VIDEO_FOLDER).getFreeSpace();
        // Saved before the service starts so the service sees the enlarged size.
        SharedPreferencesHelper.getInstance().saveVrVideoInfoFile(info);
        // An array lets the anonymous receiver store the intent. It stays null if FINISHED never
        // comes, and the first assertion then throws NullPointerException.
        final Intent[] finished = new Intent[1];
        // Registered before the service starts, so its broadcast cannot be missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra(DownloadVideoService.BROADCAST_KEY_ACTION)
                        == DownloadVideoService.DownloadAction.FINISHED) {
                    finished[0] = intent;
                }
            }
        }, new IntentFilter(DownloadVideoService.BROADCAST_INTENT_NAME));

        final DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class).create()
                .startCommand(0, 1).get();
        // The service stopping itself marks the end of the download attempt.
        JobTestSupport.waitUntil("the download to end", () -> shadowOf(service).isStoppedBySelf());

        // The default is true, so a missing value extra also fails the test.
        assertFalse(finished[0].getBooleanExtra(DownloadVideoService.BROADCAST_KEY_VALUE, true));
        // No partial file may be left behind.
        assertFalse(new File(CarConstants.VR_VIDEO_FOLDER, CarConstants.getInstance().getVrVideoName()).exists());
        assertEquals("Video download failed. " + context.getString(R.string.message_not_enough_space_for_360_video),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledDownloadStopsTheServiceAndCanBeStartedAgain() {
        JobTestSupport.startServer();
        CarConstants.init(RuntimeEnvironment.getApplication());
        ServiceController<DownloadVideoService> controller = Robolectric.buildService(DownloadVideoService.class).create()
                .startCommand(0, 1);
        final DownloadVideoService service = controller.get();

        // Cancelled straight after the start, before the download can complete.
        service.cancelDownload();
        JobTestSupport.waitUntil("the cancelled download to stop the service", () -> shadowOf(service).isStoppedBySelf());

        // A new start id on the same instance: the service must accept another command after
        // stopping itself.
        controller.startCommand(0, 2);
        // Checked before the looper runs, right after the command.
        assertTrue(service.isDownloadInProgress());
        // The restarted download must end on its own and not hang.
        JobTestSupport.waitUntil("the download started again to end", () -> !service.isDownloadInProgress());
    }
}
