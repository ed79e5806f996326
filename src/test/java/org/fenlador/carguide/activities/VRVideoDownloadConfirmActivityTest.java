package org.fenlador.carguide.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.DownloadVideoService;
import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.fenlador.carguide.utils.CarUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 360 video from Home's play button: the download confirmation, the download, the player and
 * the replay screen; and the download refused for lack of space or network.
 */
@RunWith(RobolectricTestRunner.class)
public class VRVideoDownloadConfirmActivityTest {

    /**
     * Created in the setup and handed to Robolectric's bind; its start command is driven by hand
     * once the download is asked for.
     */
    private ServiceController<DownloadVideoService> mDownloadService;
    /**
     * Captured at construction, before any test changes it; the default zone is global to the
     * process, so without the restore a later test would run in Kolkata time.
     */
    private final DateTimeZone mZone = DateTimeZone.getDefault();

    @After
    public void restoreTheTimeZone() {
        DateTimeZone.setDefault(mZone);
    }

    /**
     * Robolectric connects a bound service only to a binder given to it: the download service's
     * own, as the system would.
     */
    @Before
    public void bindTheDownloadServiceAsTheSystemWould() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadVideoService.class);
        // Only created here; the download runs when startCommand is called in the test, after the
        // confirmation has asked for it.
        mDownloadService = Robolectric.buildService(DownloadVideoService.class, intent).create();
        // Without this, a bind would get no binder and the confirmation would never reach the
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DownloadVideoService.class), mDownloadService.get().onBind(intent));
    }

    @Test
    public void theDownloadedVideoPlaysAndTheReplayScreenFollows() throws Exception {
        // a zone half an hour off UTC, where a time taken for a time of day is 30 minutes off
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Kolkata"));
        final VRVideoDownloadConfirmActivity confirm = openConfirmation();

        confirm.findViewById(R.id.button_vr_download_yes).performClick();
        // Robolectric records the start rather than running the service.
        Intent service = shadowOf(confirm).getNextStartedService();
        assertEquals(DownloadVideoService.class.getName(), service.getComponent().getClassName());
        // the user leaves the app and comes back while it downloads
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(confirm);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(confirm);
        // Runs the service's start command (flags 0, start id 1) after the stop and start, so the
        // download begins with the activity already back.
        mDownloadService.startCommand(0, 1);
        // The download's end shows as the confirmation starting the player.
        JobTestSupport.waitUntil("the download", () -> shadowOf(confirm).peekNextStartedActivity() != null);

        VRVideoInfo info = SharedPreferencesHelper.getInstance().getVrVideoInfoFile();
        File video = new File(CarConstants.VR_VIDEO_FOLDER, CarConstants.getInstance().getVrVideoName());
        // The kept file must hash to the md5 the video info announces, so a partial or damaged
        // download fails here.
        assertEquals(info.md5, CarUtils.calculateMD5(new FileInputStream(video)));

        VRVideoPlayerActivity player = JobTestSupport.startNext(confirm, VRVideoPlayerActivity.class);
        // once
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        // With the length in milliseconds, the clock runs half a second past the video's end, long
        // enough for the player to reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(info.length + 500));
        // the served video lasts one second
        assertEquals("00:01", ((TextView) player.findViewById(R.id.vr_text_total_time)).getText().toString());

        // The replay screen is started by the player once the video ends.
        ReplayVideoActivity replay = JobTestSupport.startNext(player, ReplayVideoActivity.class);
        assertEquals("Next: How We Test", ((TextView) replay.findViewById(R.id.text_next)).getText().toString());
    }

    @Test
    public void aVideoAsLargeAsTheFreeSpaceIsRefused() {
        final HomeActivity home = startHome();
        // the served video, as if it were as large as the space left: it needs 5% more than its size
        VRVideoInfo info = SharedPreferencesHelper.getInstance().getVrVideoInfoFile();
        // Needing 5% more than its size, a video sized at the free space always falls short: 10 GB
        // free needs 10.5 GB.
        info.size = new File(CarConstants.VR_VIDEO_FOLDER).getFreeSpace();
        // Saved before the confirmation opens, since that is when the confirmation reads the video
        // info.
        SharedPreferencesHelper.getInstance().saveVrVideoInfoFile(info);
        VRVideoDownloadConfirmActivity confirm = openConfirmation(home);

        confirm.findViewById(R.id.button_vr_download_yes).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirm.getString(R.string.message_not_enough_space_for_360_video),
                shadowOf(dialog).getMessage().toString());
        // A refused download starts no service.
        assertNull(shadowOf(confirm).getNextStartedService());
    }

    @Test
    public void offlineTheDownloadIsRefused() {
        VRVideoDownloadConfirmActivity confirm = openConfirmation();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A wifi network that is present but disconnected, so the app is offline even though it
        // has an active network entry.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        confirm.findViewById(R.id.button_vr_download_yes).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirm.getString(R.string.message_no_network), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(confirm).getNextStartedService());
    }

    /** Home, once it has the served video info. */
    private static HomeActivity startHome() {
        final HomeActivity home = JobTestSupport.startApp();
        // Home waits for the served video info; the confirmation can't be opened before it has
        // that info.
        JobTestSupport.waitUntil("the 360 video info", () -> !home.isWaitingForSomeone());
        return home;
    }

    private static VRVideoDownloadConfirmActivity openConfirmation() {
        return openConfirmation(startHome());
    }

    /** Home's 360 play, before any video is kept: the confirmation, with its buttons. */
    private static VRVideoDownloadConfirmActivity openConfirmation(HomeActivity home) {
        home.findViewById(R.id.image_360_play).performClick();
        final VRVideoDownloadConfirmActivity confirm = JobTestSupport.startNext(home, VRVideoDownloadConfirmActivity.class);
        JobTestSupport.waitUntil("the video to be looked for", () -> !confirm.isWaitingForSomeone());
        // The buttons only show when no video is kept yet, so the confirmation is actually asking.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.linear_buttons_container).getVisibility());
        // Robolectric records the bind as a start too
        shadowOf(confirm).clearStartedServices();
        return confirm;
    }
}
