package org.fenlador.carguide.activities;

import android.widget.VideoView;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.NavigationMenu;
import org.fenlador.carguide.objects.Video;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HowWeTestActivityTest {

    @Test
    public void playOpensThePlayerOnTheVideosHighestBitRateFile() {
        HomeActivity home = JobTestSupport.startApp();
        final HowWeTestActivity howWeTest = JobTestSupport.openFromMenu(home, NavigationMenu.ITEM_HOW_WE_TEST,
                HowWeTestActivity.class);

        howWeTest.findViewById(R.id.image_play_standard).performClick();
        // The click only starts the video lookup; the player starts after the answer, so the test
        // waits before looking for it.
        JobTestSupport.waitUntil("the video service's answer", () -> !howWeTest.isWaitingForSomeone());

        VideoPlayerActivity player = JobTestSupport.startNext(howWeTest, VideoPlayerActivity.class);
        // the served video lists its 350 kbps file first, then the 1200 kbps one
        Video video = (Video) player.getIntent().getSerializableExtra(VideoPlayerActivity.KEY_VIDEO_OBJECT);
        assertEquals("How we test cars", video.name);
        // 1200000 bits per second is the 1200 kbps file: the higher rate wins even though it is
        // listed second.
        assertEquals(1200000, video.getSource().avg_bitrate);
        assertEquals("http://localhost:47380/media/road_test_720.mp4",
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        // A player started with this video should stay open.
        assertFalse(player.isFinishing());
    }
}
