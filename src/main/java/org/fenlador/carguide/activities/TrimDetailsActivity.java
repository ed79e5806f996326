/*
 * Shows the details of one tested car trim, passed in through the launching Intent, under a header
 * that collapses into a pinned copy as the page scrolls. onCreate checks the extras, fills both
 * header copies from the same TestedCarView and starts loading a profile image. It then registers
 * this activity with the scroll view, so each scroll reaches onScroll. onScroll swaps which header
 * is visible and calls animateHeader, which shrinks the score circle and fades the recommended
 * badge. Sizes the animation needs are read lazily on the first scroll, once the views are laid
 * out, and getCurrentScroll and scrollY correct offsets for the pinned header and the hidden
 * image.
 */
package org.fenlador.carguide.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.TestedCarView;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CROverallScoreCircleView;
import org.fenlador.carguide.views.CarsFontTextView;

public class TrimDetailsActivity extends BaseScrollActivity
{

    // Logging
    public static final String TAG = "TrimDetailsActivity";

    /**
     * Extras key under which the launching Intent must put a serializable TestedCarView; without
     * it onCreate finishes the activity.
     */
    public static final String KEY_TESTED_CAR_VIEW = CarConstants.PACKAGE_NAME + ".testedcarview";

    /**
     * After onCreate returns normally, this object and its car, model, make and modelYear are all
     * non-null, and the rest of the class dereferences them freely.
     */
    private TestedCarView mTestedCarView;

    private LinearLayout mLinearContent;

    /**
     * Inline header inside the scrolling content; mLockedHeader is the pinned copy shown once the
     * content reaches the top.
     */
    private View mHeaderView;
    private View mLockedHeader;
    public View mHeaderOverallScoreView;
    public View mLockedHeaderOverallScoreView;

    private ImageView mProfileImage;

    /**
     * Right edge of the action bar up button, read lazily; used as the left padding the headers
     * slide to.
     */
    private int mAbarBackRightPosition;
    /**
     * Max sizes are read from the locked header's circle view and min sizes from dimension
     * resources; all stay 0 until initAnimationVariables runs.
     */
    private int mMaxOverallScoreCircleSize = 0;
    private int mMinOverallScoreCircleSize = 0;
    private int mMinOverallScoreTextSize = 0;
    private int mMaxOverallScoreTextSize = 0;
    private int mMaxOverallScoreTitlePadding = 0;
    private int mMinOverallScoreTitlePadding = 0;
    private int mMaxOverallScoreTitleTextSize = 0;
    private int mMinOverallScoreTitleTextSize = 0;
    /**
     * Mutated copy of the recommended icon drawn right of the model text in the locked header; its
     * alpha stays 0 until the header is more than half collapsed.
     */
    private Drawable mRecommendedDrawable = null;
    private View mRecommendedContainer = null;
    private View mSomeContainer;

    /**
     * Alpha the recommended container was last animated to; it becomes the start value of the next
     * zero-length AlphaAnimation, so the fade continues from where it is.
     */
    private float mLastContainerAlpha = 1F;

    /**
     * Inline header's left padding as inflated, captured at the end of onCreate; the base value
     * for the padding slide in animateHeader.
     */
    private int mHeadeViewInitialLeftPadding;

    /**
     * True while the car has an image and its load has not failed; onScroll toggles the profile
     * image only when this is set.
     */
    private boolean mHasImage;

    /**
     * Score circle of the locked header, the one animateHeader resizes.
     */
    private CROverallScoreCircleView mOverallCircleView;

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry gets make, model and trim separated by spaces in the default locale; SiteCatalyst
        // gets them joined by colons formatted with Locale.US.
        FlurryHelper.trackTrimDetailsPage(String.format("%s %s %s", mTestedCarView.make.getMakeName(), mTestedCarView.model.getModelName(),
                mTestedCarView.car.getTrimName()));
        SiteCatalystHelper.trackTrimDetailsPageViewed(String.format(Locale.US, "%s:%s:%s", mTestedCarView.make.getMakeName(), mTestedCarView.model.getModelName(),
                mTestedCarView.car.getTrimName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These flags are assigned before super.onCreate so they are already set while the base
        // class creates itself.
        mHomeAsUpEnabled = true;
        mMenuEnabled = false;
        super.onCreate(savedInstanceState);
        // handle the intent to start this activity
        Bundle extras = getIntent().getExtras();

        // Without extras there is no car to show, so the activity closes before any layout is set.
        if (extras == null) {
            finish();
            return;
        }

        mTestedCarView = (TestedCarView) extras.getSerializable(KEY_TESTED_CAR_VIEW);

        // Each of these references is dereferenced by the headers and analytics, so a single null
        // ends the activity instead of crashing later.
        if (mTestedCarView != null && mTestedCarView.car != null && mTestedCarView.model != null && mTestedCarView.make != null
                && mTestedCarView.modelYear != null) {
            setContentView(R.layout.activity_trim_details);
        } else {
            finish();
            return;
        }

        setActionBarTitle("");

        getCarScrollView().addOnScrollListener(this);

        mProfileImage = (ImageView) findViewById(R.id.image_profile);
        if (mProfileImage != null) {
            // Image height becomes 30% of the screen height, e.g. 1920 px gives 576 px; the view
            // stays hidden until the image loads.
            mProfileImage.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels * .3);
            mProfileImage.setVisibility(View.GONE);
            loadProfileImage();
        }

        mLinearContent = (LinearLayout) findViewById(R.id.linear_content);

        mHeaderView = findViewById(R.id.include_header);
        mLockedHeader = findViewById(R.id.include_header_locked);

        mHeaderOverallScoreView = mHeaderView.findViewById(R.id.trim_header_overall_score);
        mLockedHeaderOverallScoreView = mLockedHeader.findViewById(R.id.trim_header_overall_score);
        // Both score circles open the same overall-score tooltip dialog when clicked.
        attachOverallScoreTooltip(mHeaderOverallScoreView);
        attachOverallScoreTooltip(mLockedHeaderOverallScoreView);

        setupHeader(mHeaderView);
        setupLockedHeader();

        // Action bar background starts fully transparent.
        setActionBarDrawableAlpha(0);

        if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
            // Taps on the action bar custom view that fall within the visible header's score
            // circle become clicks on that circle; returning false leaves the event unconsumed.
            getSupportActionBar().getCustomView().setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (mLockedHeader.getVisibility() == View.VISIBLE) {
                        if (eventInViewBounds(event, mLockedHeaderOverallScoreView)) {
                            mLockedHeaderOverallScoreView.performClick();
                        }
                    } else {
                        if (eventInViewBounds(event, mHeaderOverallScoreView)) {
                            mHeaderOverallScoreView.performClick();
                        }
                    }
                    return false;
                }
            });
        }
        setActionBarUpIconTint(Color.parseColor("#757575"));

        // Read after setupHeader, so this is the padding before any scroll animation changes it.
        mHeadeViewInitialLeftPadding = mHeaderView.getPaddingLeft();
    }

    /**
     * Compares event coordinates with the view's window position shifted up by the status bar
     * height; edges are exclusive. Example: view at window (40, 100), status bar 24, size 60x60
     * gives a hit for 40 < x < 100 and 76 < y < 136.
     */
    private boolean eventInViewBounds(MotionEvent event, View view)
    {
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        viewLocation[1] = viewLocation[1] - getStatusBarHeight();

        // Check if event is in view bounds
        return event.getX() > viewLocation[0] && event.getX() < (viewLocation[0] + view.getWidth())
                && event.getY() > viewLocation[1] && event.getY() < (viewLocation[1] + view.getHeight());
    }

    /**
     * @return height of the statusBar
     */
    public int getStatusBarHeight()
    {
        // Uses the platform status_bar_height dimension; if it cannot be found, falls back to 20
        // dp, e.g. density 3.0 gives 60 px.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            result = (int) (metrics.density * 20f);
        }
        return result;
    }

    /**
     * Fills one copy of the shared header layout: score, a "year make model" line and the trim
     * name; the recommended block is hidden for cars not recommended.
     */
    private void setupHeader(View header)
    {
        CROverallScoreCircleView scoreView = (CROverallScoreCircleView) header.findViewById(R.id.trim_header_overall_score);
        scoreView.setCurrentScore(mTestedCarView.car.getOverallTestScore());

        CarsFontTextView modelTextView = (CarsFontTextView) header.findViewById(R.id.text_trim_header_model_description);
        modelTextView.setText(String.format("%s %s %s", mTestedCarView.modelYear.getYear(), mTestedCarView.make.getMakeName(),
                mTestedCarView.model.getModelName()));

        if (!mTestedCarView.isRecommended) {
            header.findViewById(R.id.trim_header_texts_recommended_relative_container).setVisibility(View.GONE);
        }

        CarsFontTextView trimTextView = (CarsFontTextView) header.findViewById(R.id.text_trim_header_trim_description);
        trimTextView.setText(mTestedCarView.car.getTrimName());
    }

    private void setupLockedHeader()
    {
        setupHeader(mLockedHeader);
        // INVISIBLE rather than GONE keeps the locked header laid out while hidden; onScroll later
        // switches between VISIBLE and GONE.
        mLockedHeader.setVisibility(View.INVISIBLE);

        // The icon is attached with alpha 0, so it stays hidden until animateHeader raises its
        // alpha.
        prepareRecommendedDrawable();
        TextView modelTextView = (TextView) mLockedHeader.findViewById(R.id.text_trim_header_model_description);
        modelTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mRecommendedDrawable, null);
        mLockedHeader.setBackgroundResource(R.drawable.header_bkgd);
    }

    private void prepareRecommendedDrawable()
    {
        // mutate() gives this drawable its own state, so setting its alpha does not change other
        // drawables loaded from the same resource.
        mRecommendedDrawable = getResources().getDrawable(R.drawable.icn_recommended);
        if (mRecommendedDrawable != null) {
            mRecommendedDrawable = mRecommendedDrawable.mutate();
            mRecommendedDrawable.setAlpha(0);
        }
    }

    public TestedCarView getTestedCarView()
    {
        return mTestedCarView;
    }

    private void attachOverallScoreTooltip(View view)
    {
        // Only CROverallScoreCircleView instances get the listener; null or other views are left
        // untouched.
        if (view != null && view instanceof CROverallScoreCircleView) {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    CarUtils.createTooltipDialog(R.string.tooltip_title_overall_score,
                            R.string.tooltip_message_overall_score, TrimDetailsActivity.this).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mProfileImage != null) {
            // Cancels any pending image load bound to this view so its listener does not run after
            // the activity is gone.
            CarBuyerApplication.getImageLoader().cancelDisplayTask(mProfileImage);
        }
    }

    private void loadProfileImage()
    {
        // The view stays GONE until the load completes; a failure also clears mHasImage so
        // onScroll stops toggling the view.
        mProfileImage.setVisibility(View.GONE);
        mHasImage = mTestedCarView.car.hasImage();
        if (mHasImage) {
            CarBuyerApplication.getImageLoader().displayImage(mTestedCarView.car.getImageLinkForCurrentScreenDPWidth(), mProfileImage, new ImageLoadingListener()
            {

                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    mHasImage = false;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }
    }

    @Override
    public void onScroll(ScrollView view, int x, int y, int oldx, int oldy)
    {
        // The switch point is the top of the content below the header: at or past it the pinned
        // header shows while the inline header and image go invisible, and above it the reverse,
        // with the pinned header GONE.
        if (y >= mLinearContent.getTop()) {
            // Display the locked header
            if (!mLockedHeader.isShown()) {
                mLockedHeader.setVisibility(View.VISIBLE);
            }
            // Hide the unlocked header
            if (mHeaderView.isShown()) {
                mHeaderView.setVisibility(View.INVISIBLE);
            }
            if (mHasImage && mProfileImage != null && mProfileImage.isShown()) {
                mProfileImage.setVisibility(View.INVISIBLE);
            }

        } else {
            // Hide the locked header
            if (mLockedHeader.isShown()) {
                mLockedHeader.setVisibility(View.GONE);
            }
            // Display the unlocked header
            if (!mHeaderView.isShown()) {
                mHeaderView.setVisibility(View.VISIBLE);
            }
            if (mHasImage && mProfileImage != null && !mProfileImage.isShown()) {
                mProfileImage.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every scroll callback, whichever branch was taken.
        animateHeader(y);
    }

    private void initAnimationVariables()
    {
        // Each value is fetched only while still unset (non-positive or null), so calling this on
        // every scroll reads sizes once, after views have been measured.
        if (mAbarBackRightPosition <= 0 && getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
            mAbarBackRightPosition = getSupportActionBar().getCustomView().findViewById(R.id.abar_up).getRight();
        }

        if (mOverallCircleView == null) {
            mOverallCircleView = (CROverallScoreCircleView) mLockedHeader.findViewById(R.id.trim_header_overall_score);
        }

        if (mMaxOverallScoreCircleSize <= 0) {
            mMaxOverallScoreCircleSize = mOverallCircleView.getCircleWidth();
        }

        if (mMinOverallScoreCircleSize <= 0) {
            mMinOverallScoreCircleSize = getResources().getDimensionPixelSize(R.dimen.overal_score_view_min_circle_size);
            // Subtracting a float dimension from an int field truncates the result back to int.
            mMinOverallScoreCircleSize -= getResources().getDimension(R.dimen.cars_trim_header_trim_description_bottom_adj);
        }

        if (mMaxOverallScoreTextSize <= 0) {
            mMaxOverallScoreTextSize = mOverallCircleView.getScoreTextSize();
        }

        if (mMinOverallScoreTextSize <= 0) {
            mMinOverallScoreTextSize = getResources().getDimensionPixelSize(R.dimen.overal_score_view_min_score_text_size);
        }

        if (mMaxOverallScoreTitleTextSize <= 0) {
            mMaxOverallScoreTitleTextSize = mOverallCircleView.getTitleTextSize();
        }

        mMinOverallScoreTitleTextSize = 0;

        if (mMaxOverallScoreTitlePadding <= 0) {
            mMaxOverallScoreTitlePadding = mOverallCircleView.getTitlePadding();
        }

        mMinOverallScoreTitlePadding = 0;

        if (mSomeContainer == null) {
            mSomeContainer = mLockedHeader.findViewById(R.id.relative_some_container);
            // Padding is applied right after lookup so the container matches the circle's full
            // size before any resize.
            updateSomeContainerPadding();
        }

        // Covers the case where the drawable is still unset, attaching it just as
        // setupLockedHeader does.
        if (mRecommendedDrawable == null) {
            prepareRecommendedDrawable();
            TextView modelTextView = (TextView) mLockedHeader.findViewById(R.id.text_trim_header_model_description);
            modelTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mRecommendedDrawable, null);
        }

        if (mRecommendedContainer == null) {
            mRecommendedContainer = mLockedHeader.findViewById(R.id.trim_header_texts_recommended_relative_container);
        }

    }

    private void updateSomeContainerPadding()
    {
        if (mSomeContainer == null) {
            return;
        }

        // Top padding tracks the circle view's current total header height while the other sides
        // are kept; it is rerun after every resize.
        mSomeContainer.setPadding(mSomeContainer.getPaddingLeft(), mOverallCircleView.getHeaderTotalHeight(), mSomeContainer.getPaddingRight(),
                mSomeContainer.getPaddingBottom());
        mSomeContainer.requestLayout();
    }

    private void animateHeader(int y)
    {
        // init any animation variables which require sizes of views here,
        // instead of onCreate()
        initAnimationVariables();

        // Collapse progress runs over five inline-header heights past the content top. Example:
        // start 600 and header height 100 give end 1100, so y = 850 means percent 0.5.
        int start = mLinearContent.getTop();
        int end = mHeaderView.getHeight() * 5 + start;

        if (mLockedHeader.isShown()) {

            // While pinned, the inline header keeps the up-button offset, and the locked header
            // copies its left, top and bottom padding.
            mHeaderView.setPadding(mAbarBackRightPosition, mHeaderView.getPaddingTop(), mLockedHeader.getPaddingRight(), mHeaderView.getPaddingBottom());
            float percent = (float) (y - start) / (end - start);

            if (percent <= 0) {
                percent = 0;
            } else if (percent >= 1) {
                percent = 1;
            }

            int circleSizeDiff = mMaxOverallScoreCircleSize;
            circleSizeDiff -= mMinOverallScoreCircleSize;

            mLockedHeader.setPadding(mHeaderView.getPaddingLeft(), mHeaderView.getPaddingTop(), mLockedHeader.getPaddingRight(),
                    mHeaderView.getPaddingBottom());

            // Linear shrink: max 120 and min 60 at percent 0.5 give 120 - 30 = 90.
            int newCircleDiamSize = mMaxOverallScoreCircleSize;
            newCircleDiamSize -= Math.round(circleSizeDiff * percent);

            circleSizeDiff = mMaxOverallScoreTextSize;
            circleSizeDiff -= mMinOverallScoreTextSize;
            int newScoreTextSize = mMaxOverallScoreTextSize;
            newScoreTextSize -= Math.round(circleSizeDiff * percent);

            // Title text and padding shrink twice as fast and reach 0 at percent 0.5. Example: max
            // 30 at percent 0.25 gives 30 - 15 = 15; results are clamped to [0, max].
            int newTitleTextSize = mMaxOverallScoreTitleTextSize;
            newTitleTextSize -= Math.round(newTitleTextSize * percent * 2);
            if (newTitleTextSize <= 0) {
                newTitleTextSize = 0;
            } else if (newTitleTextSize > mMaxOverallScoreTitleTextSize) {
                newTitleTextSize = mMaxOverallScoreTitleTextSize;
            }

            int newTitlePadding = mMaxOverallScoreTitlePadding;
            newTitlePadding -= Math.round(newTitlePadding * percent * 2);
            if (newTitlePadding <= 0) {
                newTitlePadding = 0;
            } else if (newTitlePadding > mMaxOverallScoreTitlePadding) {
                newTitlePadding = mMaxOverallScoreTitlePadding;
            }

            mOverallCircleView.setCircleSize(newCircleDiamSize);
            mOverallCircleView.setScoreTextSize(newScoreTextSize);
            mOverallCircleView.setTitleTextSize(newTitleTextSize);
            mOverallCircleView.setTitlePadding(newTitlePadding);

            updateSomeContainerPadding();

            mOverallCircleView.requestLayout();

            // The container alpha falls from 1 to 0 over the first half of the collapse, and the
            // icon alpha rises from 0 to 255 over the second half. Example: percent 0.75 gives
            // container 0 and icon (0.75 - 0.5) * 2 * 255, truncated to 127.
            float alphaPercent = 1.0F - (Math.min(percent, 0.5F) * 2);
            int drawableAlpha = (int) ((Math.max(Math.min(percent, 1F), 0.5F) - 0.5F) * 2 * 255);

            if (mTestedCarView.isRecommended) {
                if (alphaPercent > 0F) {
                    if (!mRecommendedContainer.isShown()) {
                        mRecommendedContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mRecommendedContainer.isShown()) {
                        mRecommendedContainer.setVisibility(View.GONE);
                    }
                }

                if (mRecommendedDrawable != null) {
                    mRecommendedDrawable.setAlpha(drawableAlpha);
                }

                // A zero-duration animation with fillAfter holds the container at the new alpha
                // without animating over time.
                AlphaAnimation alphaAnimation = new AlphaAnimation(mLastContainerAlpha, alphaPercent);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillEnabled(true);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setFillBefore(false);
                mRecommendedContainer.startAnimation(alphaAnimation);
                mLastContainerAlpha = alphaPercent;
            }

            mLockedHeader.requestLayout();
        } else {
            if (mProfileImage != null && mTestedCarView.car.hasImage()) {
                // A zero-length translation held with fillAfter shifts the image down by the
                // scroll offset y, counteracting the scroll.
                TranslateAnimation animation = new TranslateAnimation(mProfileImage.getLeft(), mProfileImage.getLeft(), y, y);
                animation.setDuration(0);
                animation.setFillAfter(true);
                mProfileImage.startAnimation(animation);
            }

            // The left padding slides from its initial value to the up-button edge as y goes from
            // 0 to the content top. Example: initial 16, edge 72, start 600, y 300 give percent
            // 0.5 and padding 16 + 28 = 44.
            int paddingDiff = mAbarBackRightPosition - mHeadeViewInitialLeftPadding;
            float percent = (float) y / start;

            if (percent <= 0) {
                percent = 0;
            } else if (percent >= 1) {
                percent = 1;
            }

            int paddingOffset = (int) (paddingDiff * percent);

            mHeaderView.setPadding(mHeadeViewInitialLeftPadding + paddingOffset, mHeaderView.getPaddingTop(), mLockedHeader.getPaddingRight(),
                    mHeaderView.getPaddingBottom());
        }
    }

    @Override
    public int getCurrentScroll()
    {
        // Adds the pinned header height while it shows and subtracts the image height while the
        // image is hidden; scrollY applies the inverse, so passing this value back gives the same
        // raw scroll while visibility is unchanged.
        int y = super.getCurrentScroll();
        if (mLockedHeader != null && mLockedHeader.isShown()) {
            y += mLockedHeader.getHeight();
        }
        if (mProfileImage != null && !mProfileImage.isShown()) {
            y -= mProfileImage.getHeight();
        }
        return y;
    }

    @Override
    public void scrollY(int y)
    {
        if (mLockedHeader != null && mLockedHeader.isShown()) {
            y -= mLockedHeader.getHeight();
        }
        if (mProfileImage != null && !mProfileImage.isShown()) {
            y += mProfileImage.getHeight();
        }
        super.scrollY(y);
    }

    @Override
    public int getCarScrollContentId()
    {
        // Id of the scrolling content view used by the base scroll activity.
        return R.id.scroll_content;
    }

}
