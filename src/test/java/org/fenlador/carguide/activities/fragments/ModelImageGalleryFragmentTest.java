package org.fenlador.carguide.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.FullScreenGalleryActivity;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.activities.VideoPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelImageGalleryFragmentTest {

    /** The model details gallery moved to this page, and the page's view. */
    private static View showPage(ViewPager gallery, int position) {
        // Without smooth scrolling the page jumps straight to the position; idling lets the layout
        // run.
        gallery.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            // ViewPager also keeps neighbouring pages as children; the one on screen is the one
            // starting at the scroll position.
            if (gallery.getChildAt(i).getLeft() == gallery.getScrollX()) {
                return gallery.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static String title(FullScreenGalleryActivity fullScreen) {
        return ((TextView) fullScreen.getSupportActionBar().getCustomView()).getText().toString();
    }

    @Test
    public void aPhotoOpensFullScreenAndTheGalleryFollowsTheLastPhotoSeen() {
        ModelDetailsActivity details = JobTestSupport.openModel("Aurora", false, "Breeze");
        ViewPager gallery = (ViewPager) details.findViewById(R.id.pager_gallery);
        // the model's three videos, then the first body type's (Sedan) three photos
        assertEquals(6, gallery.getAdapter().getCount());

        // Position 4 is the second photo, since positions 0-2 are the videos.
        showPage(gallery, 4).performClick();
        // Only peeked: startNext still needs this intent, and the result is later matched to it.
        Intent open = shadowOf(details).peekNextStartedActivity();
        FullScreenGalleryActivity fullScreen = JobTestSupport.startNext(details, FullScreenGalleryActivity.class);
        // the photos only, on the one tapped
        assertEquals("2 / 3", title(fullScreen));

        ((ViewPager) fullScreen.findViewById(R.id.pager_gallery)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 3", title(fullScreen));

        // back in the gallery, on the last photo seen
        fullScreen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(fullScreen).getResultCode());
        // The full screen's result is fed back by hand, as Robolectric doesn't deliver it.
        shadowOf(details).receiveResult(open, Activity.RESULT_OK, shadowOf(fullScreen).getResultIntent());
        // Photo index 2 after the three videos gives gallery position 3 + 2 = 5.
        assertEquals(5, gallery.getCurrentItem());
    }

    @Test
    public void aVideoPlaysItsHighestBitrateSourceAndClosesAtTheEnd() {
        ModelDetailsActivity details = JobTestSupport.openModel("Aurora", false, "Breeze");
        ViewPager gallery = (ViewPager) details.findViewById(R.id.pager_gallery);

        View page = showPage(gallery, 0);
        assertEquals("2025 Aurora Breeze road test", ((TextView) page.findViewById(R.id.title_video_item)).getText().toString());
        page.performClick();
        VideoPlayerActivity player = JobTestSupport.startNext(details, VideoPlayerActivity.class);

        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        // Of the video's sources, the 720 one is the one expected to be played.
        assertEquals("http://localhost:47380/media/road_test_720.mp4", shadowOf(video).getVideoURIString());
        // Ending playback by calling the listener directly, with no media player, must close the
        // player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
