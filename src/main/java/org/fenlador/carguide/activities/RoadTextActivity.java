/*
 * Shows a model year's road-test or first-drive review as a scrollable column of collapsible
 * sections, with a warranty section after them. onCreate reads the serialized ModelYearResponse
 * from the intent and fills mRoadTestItems in display order. Each item then inflates itself into
 * the linear container. Clicking a section header first toggles that section's content through
 * toggleAnimation, then calls itemClicked, which collapses the previously open section and records
 * the open one in mActiveRoadTestItem. onScroll reads that shared field to pin the open section's
 * header at the top of the viewport while its body scrolls beneath it.
 */
package org.fenlador.carguide.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.R;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.interfaces.RoadTestItemListener;
import org.fenlador.carguide.newapi.models.ModelYear;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.views.CarScrollView;
import org.fenlador.carguide.views.CarsFontHtmlTextView;
import org.fenlador.carguide.views.CarsFontTextView;

/**
 * Acts as the scroll listener for the content view, as the RoadTestItemListener handed to every
 * section, and as its own gallery interface.
 */
public class RoadTextActivity extends BaseLoginCheckActivity implements CarScrollView.OnScrollListener, RoadTestItemListener, ModelImageGalleryInterface {

    /**
     * The extra under this key must hold a ModelYearResponse; if it is absent or yields no model
     * year, onCreate finishes the activity before any layout is set.
     */
    public static final String KEY_MODEL_YEAR = "model_year_response";

    /**
     * Section last opened through itemClicked, or null once that same section is clicked again;
     * onScroll pins only this section's header.
     */
    RoadTestItem mActiveRoadTestItem;
    CarScrollView mScrollView;
    /**
     * Sections in the order their views are stacked; filled completely before any of them is
     * built.
     */
    List<RoadTestItem> mRoadTestItems;

    private ModelYearResponse mModelYearResponse;

    private ModelYear mModelYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHomeAsUpEnabled = true;
        mMenuEnabled = false;

        super.onCreate(savedInstanceState);

        mModelYearResponse = getIntent().hasExtra(KEY_MODEL_YEAR) ? (ModelYearResponse) getIntent()
                .getSerializableExtra(KEY_MODEL_YEAR) : null;
        // A missing extra leaves both fields null, which leads to the early finish below;
        // mScrollView also stays null, which is why onDestroy checks it.
        mModelYear = mModelYearResponse != null ? mModelYearResponse.getModelYear() : null;

        if (mModelYear == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_road_test);
        setActionBarTitle(R.string.title_activity_road_test);

        mRoadTestItems = new ArrayList<>();

        // Road-test text takes precedence, so when both kinds exist only road-test sections are
        // added; when neither exists only the warranty section appears.
        if(mModelYear.hasRoadTestText()) {
            prepareRoadTest();
        } else if(mModelYear.hasFirstDriveText()) {
            prepareFirstDrive();
        }

        // The warranty section is always appended last, whatever review text exists.
        mRoadTestItems.add(new WarrantyItem(getString(R.string.road_test_header_warranty),
                getString(R.string.roadtest_warranty_content_text), this, mModelYearResponse));

        LinearLayout container = (LinearLayout) findViewById(R.id.linear_content);

        for (RoadTestItem item : mRoadTestItems) {
            item.build(this, container);
        }

        // The listener is registered only when the scroll view exists and is removed again in
        // onDestroy.
        mScrollView = (CarScrollView) findViewById(R.id.scroll_content);
        if (mScrollView != null) {
            mScrollView.addOnScrollListener(this);
        }

        final CarsFontTextView summaryHeader = (CarsFontTextView)findViewById(R.id.text_summary_header);
        final CarsFontHtmlTextView summaryContent = (CarsFontHtmlTextView) findViewById(R.id.text_html_summary);
        final CarsFontTextView readMoreLess = (CarsFontTextView) findViewById(R.id.text_read_more_less);

        if(summaryContent != null) {
            // The road-test intro starts clamped to four lines and can be expanded; a first drive
            // shows only its title, unclamped.
            if(mModelYear.hasRoadTestText()) {
                summaryContent.setMaxLines(4);
                summaryContent.setHtml(mModelYear.getRoadTestIntroText());
            } else if(mModelYear.hasFirstDriveText()) {
                summaryContent.setMaxLines(Integer.MAX_VALUE);
                summaryContent.setHtml(mModelYear.getFirstDriveTitle());
            } else {
                summaryContent.setVisibility(View.GONE);
            }
        }

        // The selected state of the read-more label doubles as the expanded flag: the first click
        // selects it, shows the read-less text, lifts the line limit and scrolls back to the
        // summary header, and the next click reverses all three.
        if(readMoreLess != null) {
            if(mModelYear.hasRoadTestText()) {
                readMoreLess.setSelected(false);
                readMoreLess.setText(R.string.read_more);
                readMoreLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(summaryContent == null) {
                            return;
                        }

                        readMoreLess.setSelected(!readMoreLess.isSelected());
                        readMoreLess.setText(readMoreLess.isSelected() ? R.string.read_less : R.string.read_more);
                        summaryContent.setMaxLines(readMoreLess.isSelected() ? Integer.MAX_VALUE : 4);

                        mScrollView.scrollTo(0, summaryHeader != null ? summaryHeader.getTop() : 0);
                    }
                });
            } else {
                // Without road-test text the label is emptied and gets no click listener, so there
                // is nothing to expand.
                readMoreLess.setText(null);
            }
        }

        // The first-drive title string is used both for first drives and when neither kind of
        // review text exists; Locale.US keeps the format independent of the device locale.
        if(summaryHeader != null) {
            if(mModelYear.hasRoadTestText()) {
                summaryHeader.setText(String.format(Locale.US, "%s %s", mModelYearResponse != null ? mModelYearResponse.getMakeModelDisplayName() : "", getString(R.string.title_activity_road_test)));
            } else {
                summaryHeader.setText(String.format(Locale.US, "%s %s", mModelYearResponse != null ? mModelYearResponse.getMakeModelDisplayName() : "", getString(R.string.title_activity_road_test_first_drive)));
            }
        }
    }

    /**
     * Adds up to three sections, skipping any whose text is null or empty.
     */
    private void prepareRoadTest() {
        if (StringUtils.isNotEmpty(mModelYear.getRoadTestDrivingText())) {
            mRoadTestItems.add(new RoadTestItem(getString(R.string.road_test_header_driving),
                    mModelYear.getRoadTestDrivingText(), this));
        }

        if (StringUtils.isNotEmpty(mModelYear.getRoadTestInsideText())) {
            mRoadTestItems.add(new RoadTestItem(getString(R.string.road_test_header_inside),
                    mModelYear.getRoadTestInsideText(), this));
        }

        if (StringUtils.isNotEmpty(mModelYear.getRoadTestSafetyText())) {
            mRoadTestItems.add(new RoadTestItem(getString(R.string.road_test_header_safety),
                    mModelYear.getRoadTestSafetyText(), this));
        }
    }

    /**
     * Same as prepareRoadTest for the three first-drive texts.
     */
    private void prepareFirstDrive() {
        if (StringUtils.isNotEmpty(mModelYear.getFirstDriveOverview())) {
            mRoadTestItems.add(new RoadTestItem(getString(R.string.first_drive_header_overview),
                    mModelYear.getFirstDriveOverview(), this));
        }

        if (StringUtils.isNotEmpty(mModelYear.getFirstDriveInitialImpression())) {
            mRoadTestItems.add(new RoadTestItem(getString(R.string.first_drive_header_init_impression),
                    mModelYear.getFirstDriveInitialImpression(), this));
        }

        if (StringUtils.isNotEmpty(mModelYear.getFirstDriveCrTake())) {
            mRoadTestItems.add(new RoadTestItem(getString(R.string.first_drive_header_cr_take),
                    mModelYear.getFirstDriveCrTake(), this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mScrollView != null) {
            mScrollView.removeOnScrollListener(this);
        }
    }

    /**
     * Converts the scroll offset into a distance past the active section's top. For example, with
     * the section top at 300 and a scroll y of 450, the header is shifted down 150 px so that it
     * stays at the top of the viewport, and its shadow appears. With a scroll y of 200, the result
     * of -100 is clamped to 0: the header stays in place and the shadow is hidden. A duration of 0
     * makes the header jump rather than glide.
     */
    @Override
    public void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (mActiveRoadTestItem == null) {
            return;
        }

        y -= mActiveRoadTestItem.getTop();
        y = y < 0 ? 0 : y;

        mActiveRoadTestItem.getHeaderContainer().animate().translationY(y)
                .setDuration(0).start();
        mActiveRoadTestItem.setHeaderShadowVisibility(y > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after the clicked item has already toggled itself. The previous item's header is
     * unpinned. If the previous item is a different section, it is also toggled, which collapses
     * it and flips its header's selected state.
     */
    @Override
    public void itemClicked(final RoadTestItem item) {
        if (mActiveRoadTestItem != null) {
            mActiveRoadTestItem.getHeaderContainer().animate().translationY(0)
                    .setDuration(0).start();
            mActiveRoadTestItem.setHeaderShadowVisibility(View.GONE);

            if (mActiveRoadTestItem != item) {
                mActiveRoadTestItem.toggleAnimation(mActiveRoadTestItem.getHeader());
            }
        }

        // Clicking the open section again clears the active item, so onScroll stops pinning.
        if (mActiveRoadTestItem != item) {
            mActiveRoadTestItem = item;
        } else {
            mActiveRoadTestItem = null;
        }

        // The scroll is posted to run later on the UI thread rather than inside the click, so
        // item.getTop() is read after the pending toggles are handled; it scrolls to the item even
        // when the item was just closed.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                mScrollView.scrollTo(0, item != null ? item.getTop() : 0);
            }
        });
    }

    @Override
    public ModelYearResponse getNewModelYearResponse() {
        return mModelYearResponse;
    }

    /**
     * Returns 0 when either the response or its model is missing.
     */
    @Override
    public int getModelId() { return mModelYearResponse != null && mModelYearResponse.getModel() != null ? mModelYearResponse.getModel().getModelId() : 0; }

    @Override
    public List<Integer> getCurrentGenerationModelYearsIds() {
        return null;
    }

    /**
     * The activity serves as its own gallery interface; the overrides below report no model year
     * id and a gallery with videos and no images.
     */
    @Override
    public ModelImageGalleryInterface getImageGalleryInterface() {
        return this;
    }

    @Override
    public int getNewAPIModelYearId() { return 0; }

    @Override
    public boolean showImages() { return false; }

    @Override
    public boolean showVideos() { return true; }

    /**
     * Section whose footer holds a warranty table filled from the make's display values; the
     * footer takes part in toggling only when a response was supplied.
     */
    public class WarrantyItem extends RoadTestItem {

        private ModelYearResponse mModelYearResponse;

        private WarrantyItem(String textHeader, String textContent, RoadTestItemListener listener,
                ModelYearResponse modelYearResponse) {
            super(textHeader, textContent, listener);

            mModelYearResponse = modelYearResponse;
        }

        /**
         * toggleAnimation checks this before showing or hiding the footer.
         */
        @Override
        boolean showFooter() {
            return mModelYearResponse != null;
        }

        @Override
        View build(Context context, ViewGroup container) {
            // super.build inflates the item and adds it to the container, which is what makes
            // getFooter non-null here.
            View v = super.build(context, container);

            ViewGroup footer = getFooter();
            if (footer == null) {
                return v;
            }

            // Inflated without attaching, so it takes the footer's layout params; it is added only
            // after it has been filled. Every early return leaves the footer empty.
            View warrantyView = LayoutInflater.from(context).inflate(R.layout.roadtest_warranty_table, getFooter(), false);
            if (warrantyView == null) {
                return v;
            }

            if (mModelYearResponse == null || mModelYearResponse.getMake() == null) {
                return v;
            }

            CarsFontTextView basicValue = (CarsFontTextView) warrantyView
                    .findViewById(R.id.text_basic_value);
            CarsFontTextView powertrainValue = (CarsFontTextView) warrantyView
                    .findViewById(R.id.text_powertrain_value);
            CarsFontTextView rustThroughValue = (CarsFontTextView) warrantyView
                    .findViewById(R.id.text_rust_through_value);
            CarsFontTextView roadsideValue = (CarsFontTextView) warrantyView
                    .findViewById(R.id.text_roadside_value);

            if (basicValue != null) {
                //set basic warranty
                basicValue.setText(mModelYearResponse.getMake().getBasicWarrantyDisplayValue());
            }

            if (powertrainValue != null) {
                //set drive train warranty
                powertrainValue.setText(mModelYearResponse.getMake().getDriveTrainWarrantyDisplayValue());
            }

            if (rustThroughValue != null) {
                //set rust through warranty
                rustThroughValue.setText(mModelYearResponse.getMake().getRustThroughWarrantyDisplayValue());
            }

            if (roadsideValue != null) {
                //set roadside assistance warranty
                roadsideValue.setText(mModelYearResponse.getMake().getRoadsideAssistanceWarrantyDisplayValue());
            }

            footer.addView(warrantyView);

            return v;
        }
    }

    /**
     * One collapsible section: a header, HTML content hidden until toggled, and an optional
     * footer. build must run before the view accessors or toggleAnimation are used.
     */
    public class RoadTestItem implements View.OnClickListener {

        private View mView;
        private View mHeaderContainer;
        private CarsFontTextView mHeaderView;
        private CarsFontHtmlTextView mContentView;
        private View mHeaderShadow;
        private ValueAnimator mAnimator;
        private String mTextHeader;
        private String mTextContent;
        private RoadTestItemListener mListener;
        private ViewGroup mFooter;

        /**
         * Equality is by header text alone; itemClicked compares items by reference instead.
         */
        @Override
        public boolean equals(Object o) {
            return mTextHeader != null
                    && o != null
                    && o instanceof RoadTestItem
                    && mTextHeader.equals(((RoadTestItem)o).mTextHeader);
        }

        private RoadTestItem(String textHeader, String textContent, RoadTestItemListener listener) {
            mTextHeader = textHeader;
            mTextContent = textContent;
            mListener = listener;
        }

        View build(Context context, ViewGroup container) {
            // Not attached during inflation; the finished view is added to the container at the
            // end of build.
            mView = LayoutInflater.from(context).inflate(R.layout.item_road_test_item, container, false);
            mHeaderView = (CarsFontTextView) mView.findViewById(R.id.text_header);
            mHeaderView.setText(mTextHeader);
            mHeaderView.setSelected(false);
            mHeaderView.setOnClickListener(this);

            // Index 2 of the compound drawables is the right-hand drawable; mutate gives it its
            // own state, so the grey tint does not affect other views that share the same
            // drawable.
            Drawable[] drawables = mHeaderView.getCompoundDrawables();
            if (drawables[2] != null) {
                Drawable mutatedDrawable = drawables[2].mutate();
                DrawableCompat.setTint(mutatedDrawable, Color.parseColor("#999999"));
                mHeaderView.setCompoundDrawables(drawables[0], drawables[1], mutatedDrawable, drawables[3]);
            }

            mHeaderContainer = mView.findViewById(R.id.linear_header_container);
            if (mHeaderContainer != null) {
                mHeaderShadow = mHeaderContainer.findViewById(R.id.frame_shadow);
                if (mHeaderShadow != null) {
                    mHeaderShadow.setVisibility(View.GONE);
                }
            }

            mContentView = (CarsFontHtmlTextView) mView.findViewById(R.id.text_html_content);
            mContentView.setHtml(mTextContent);
            mContentView.setVisibility(View.GONE);

            // The footer starts hidden; only a subclass whose showFooter returns true reveals it.
            mFooter = (ViewGroup) mView.findViewById(R.id.frame_footer);
            if (mFooter != null) {
                mFooter.setVisibility(View.GONE);
            }

            container.addView(mView);
            return mView;
        }

        /**
         * Acts only on a real change. Shadow hidden means the header uses its summary background,
         * and shadow shown means plain white. Setting a background can replace the view's padding
         * with the drawable's padding, so the left and right padding are saved beforehand and
         * restored afterwards.
         */
        void setHeaderShadowVisibility(int vis) {
            if (mHeaderShadow != null && mHeaderShadow.getVisibility() != vis) {
                mHeaderShadow.setVisibility(vis);

                final int paddingLeft = mHeaderView.getPaddingLeft();
                final int paddingRight = mHeaderView.getPaddingRight();
                mHeaderView.setBackgroundResource(vis == View.GONE ? R.drawable.roadtest_summary_bg
                        : R.color.white);
                mHeaderView.setPadding(paddingLeft, mHeaderView.getPaddingTop(),
                        paddingRight, mHeaderView.getPaddingBottom());
            }
        }

        ViewGroup getFooter() {
            return mFooter;
        }

        int getTop() {
            // Returns 0 before build has run.
            return mView != null ? mView.getTop() : 0;
        }

        View getHeader() {
            return mHeaderView;
        }

        View getHeaderContainer() {
            // Falls back to the header text if the layout has no header container.
            return mHeaderContainer != null ? mHeaderContainer : mHeaderView;
        }

        /**
         * v is the header, whose selected state marks the section as expanded; it is flipped at
         * the end, so the next call goes the other way. For example, with a top margin of 8 and
         * measured content of 400: expanding animates from the current height to 400 and then
         * shows the footer; collapsing animates from 400 to 8, then hides the content and the
         * footer. A duration of 0 makes the change take effect on the first animation frame.
         */
        void toggleAnimation(View v) {
            if (mContentView == null) {
                return;
            }

            final int slideDuration = 0;
            // The absolute top margin serves as the collapsed height; the content must have
            // RelativeLayout params for this cast.
            final int marginTop = Math.abs(((RelativeLayout.LayoutParams) mContentView
                    .getLayoutParams()).topMargin);

            // Cancels any running animator so that two animators never drive the height at once.
            if (mAnimator != null) {
                mAnimator.cancel();
            }

            // The parent reports width 0 before its first layout, so the screen width is used
            // instead; the content is then measured with an unbounded height to get the full
            // height of its wrapped text.
            int parentWidth = ((View) mContentView.getParent()).getWidth();
            if (parentWidth == 0) {
                parentWidth = v.getContext().getResources().getDisplayMetrics().widthPixels;
            }

            int widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mContentView.measure(widthSpec, heightSpec);

            int contentHeight = v.isSelected() ? marginTop : mContentView.getMeasuredHeight();
            // Hidden content is first given the collapsed height and made visible, so it can grow
            // from there.
            if (mContentView.getVisibility() == View.GONE) {
                mContentView.getLayoutParams().height = marginTop;
                mContentView.setVisibility(View.VISIBLE);
            }

            mAnimator = ValueAnimator.ofInt(mContentView.getHeight(), contentHeight);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(slideDuration);
            final int targetHeight = contentHeight;
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = ((Integer) animation.getAnimatedValue());
                    ViewGroup.LayoutParams l = mContentView.getLayoutParams();
                    l.height = value;
                    mContentView.setLayoutParams(l);

                    // Visibility is switched only when the final value arrives, so the content and
                    // footer disappear only after the collapse has finished.
                    if (value == targetHeight) {
                        if (targetHeight == marginTop) {
                            mContentView.setVisibility(View.GONE);

                            if (showFooter() && getFooter() != null) {
                                getFooter().setVisibility(View.GONE);
                            }
                        } else {
                            if (showFooter() && getFooter() != null) {
                                getFooter().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            mAnimator.start();

            v.setSelected(!v.isSelected());
        }

        boolean showFooter() {
            return false;
        }

        @Override
        public void onClick(View v) {
            toggleAnimation(v);

            if (mListener != null) {
                mListener.itemClicked(this);
            }
        }
    }

}
