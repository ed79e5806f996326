/*
 * Shows the image items of a passed gallery list in a swipeable full-screen pager and reports the
 * last viewed item back through the activity result. onCreate drops video items while counting
 * them, and it finishes at once if no image is left. Otherwise it builds an action-bar title view
 * and the pager. Page selection feeds savePosition, which keeps the result intent and the "n /
 * total" title in step. Item taps and a Handler timeout show and hide the action bar, and the
 * count of skipped videos is subtracted going into the pager and added back in the result.
 */
package org.fenlador.carguide.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.adapters.GalleryAdapter;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.GalleryItemClickListener;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsFontTextView;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectViewPager;

public class FullScreenGalleryActivity extends BaseLoginCheckActivity implements GalleryItemClickListener, ViewPager.OnPageChangeListener {

    public static final int REQUEST_CODE = 2313;
    public static final String KEY_SELECTED_ITEM = CarConstants.PACKAGE_NAME + ".selected_item";
    public static final String KEY_GALLERY_ITEMS = CarConstants.PACKAGE_NAME + ".gallery_items";
    /**
     * Passed to setTextSize, which reads a plain number as scaled pixels.
     */
    private static int TITLE_TEXT_SIZE = 16;
    private final Handler mHandler = new Handler();
    // Hide action bar by timeout
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            hideActionBar();
        }
    };
    // Gallery items list
    private ArrayList<GalleryItem> mGalleryItems;
    // Number of video items skipped from the passed list
    private int mItemsOffset;
    // Title describes number of current image
    private CarsFontTextView mTitle;

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.trackFullscreenGalleryPage();
        SiteCatalystHelper.trackFullScreenGalleryPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHomeAsUpEnabled = false;
        mMenuEnabled = false;
        super.onCreate(savedInstanceState);
        setupImages();
        // With nothing to show, finish before setContentView, so setupTitle and setupGallery never
        // run without a layout and mTitle stays null.
        if (mGalleryItems.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_fullscreen_gallery);
        setupTitle();
        setupGallery();
        // Hiding first makes sure the toggle that follows takes its show branch, so the title
        // appears on entry and the timeout that hides it is scheduled.
        hideActionBar();
        toggleActionBar();
    }

    private void setupImages() {
        ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) getIntent().getExtras().getSerializable(KEY_GALLERY_ITEMS);
        mGalleryItems = new ArrayList<>();
        if (items != null) {
            for (GalleryItem item : items) {
                if (item.isVideo) {
                    // Videos are left out of the pager; only their count is kept, to shift indices
                    // between the passed list and the pager.
                    mItemsOffset++;
                } else {
                    mGalleryItems.add(item);
                }
            }
        }
    }

    private void setupTitle() {
        mTitle = new CarsFontTextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTitle.setLayoutParams(params);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(getResources().getColor(R.color.cars_fullscreen_gallery_title_text));
        mTitle.setTextSize(TITLE_TEXT_SIZE);
        mTitle.setCustomTypeface(CarTypefaces.getTypefaceByAssetsPath(this, R.string.path_typeface_roboto_regular));
        mTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        mActionBarDrawable.setAlpha(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(mTitle);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cars_fullscreen_gallery_actionbar_bg)));
        }
    }

    private void setupGallery() {
        int selectedItem = getIntent().getExtras().getInt(KEY_SELECTED_ITEM, 0);
        EdgeEffectViewPager pager = (EdgeEffectViewPager) findViewById(R.id.pager_gallery);
        GalleryAdapter adapter = new GalleryAdapter(getFragmentManager(), mGalleryItems);
        adapter.addGalleryItemClickListener(this);
        adapter.setFullScreen(true);
        pager.setEdgeEffectColor(getResources().getColor(R.color.cars_action_bar_background));
        pager.setOverScrollMode(ViewPager.OVER_SCROLL_ALWAYS);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Converts the passed index to a pager index by subtracting every skipped video: with two
        // videos ahead of the images and index 4 passed, the pager opens on page 2.
        pager.setCurrentItem((selectedItem - mItemsOffset));
        pager.setOnPageChangeListener(this);
        // The listener is attached after setCurrentItem, so the opening page gets no
        // onPageSelected call; this direct call sets the first title and result.
        savePosition(selectedItem - mItemsOffset);
    }

    public void toggleActionBar() {
        // Clearing any pending hide first keeps at most one timeout queued, so a fresh show always
        // gets the full delay.
        mHandler.removeCallbacks(mRunnable);
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
                mHandler.postDelayed(mRunnable, getResources().getInteger(R.integer.fullscreen_gallery_title_show_timeout));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued hide so it cannot run after the activity is gone.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void itemClick(ArrayList<GalleryItem> galleryItems, int position) {
        toggleActionBar();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        savePosition(position);

        FlurryHelper.trackFullscreenGallerySwipe();
        SiteCatalystHelper.trackFullScreenGallerySwipe();
    }

    private void savePosition(int position) {
        Intent intent = new Intent();
        // Adds the offset back so the caller gets an index into the list it passed: pager page 2
        // with two skipped videos returns 4.
        intent.putExtra(KEY_SELECTED_ITEM, (position + mItemsOffset));
        setResult(RESULT_OK, intent);
        // The title is one-based: page 0 of 5 images reads "1 / 5".
        mTitle.setText(String.format("%s / %s", position + 1, mGalleryItems.size()));
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
