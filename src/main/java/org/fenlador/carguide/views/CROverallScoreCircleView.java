package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.utils.CarUtils;

/**
 * View object for showing scores like Safety / Overall score etc
 * {@link #mTitle} e.g. 'Overall'
 * {@link #mScore} e.g. 50
 */
public class CROverallScoreCircleView extends View {

    /**
     * Height of the progress bar
     */
    private int mProgressBarHeight;
    /**
     * Color of the progress bar background
     */
    private int mProgressBarBackgroundColor;
    /**
     * Color of the progress bar
     */
    private int mProgressBarProgressColor;
    /**
     * Minimum progress value
     */
    private int mProgressMinValue;
    /**
     * Maximum progress value
     */
    private int mProgressMaxValue;
    /**
     * Text color for progress bar
     */
    private int mProgressFooterTextColor;
    /**
     * Text size for progress bar
     */
    private int mProgressFooterTextSize;
    /**
     * Paddings used in drawing progress bar
     */
    private int mProgressBarPadding, mProgressFooterPadding, mProgressFooterTextPadding;
    /**
     * Paints for the drawing function
     */
    private Paint mPaintTitle, mPaintScore, mPaintFooter, mPaintCircle, mPaintProgressBg, mPaintProgress, mPaintPointer;
    /**
     * Main heading of the score circle e.g. 'Overall'
     */
    private String mTitle;
    /**
     * Paths of the typefaces
     */
    private String mTitleTypefacePath, mScoreTypefacePath, mProgressFooterTypefacePath;
    /**
     * Padding in the title e.g. spacing between title and score circle
     */
    private int mTitlePadding;
    /**
     * Size of main score circle
     */
    private int mCircleSize;
    /**
     * Width of the progress indicator
     */
    private int mPointerWidth;
    /**
     * Color of score background
     */
    private int mScoreBackgroundColor;
    /**
     * Color of the score text
     */
    private int mScoreTextColor;
    private int mScoreColor;
    /**
     * Text size for the title
     */
    private int mTitleTextSize;
    /**
     * Text color for title
     */
    private int mTitleTextColor;
    /**
     * Score Text size
     */
    private int mScoreTextSize;
    /**
     * Center score
     */
    private int mScore;
    /**
     * Height of the title header including its padding
     */
    private int mHeaderTotalHeight;
    /**
     * Bounds for the title, score and footer texts
     */
    private Rect mRectTitle, mRectScore, mRectFooterMinScore, mRectFooterMaxScore;


    /**
     * Boolean to enable or disable displaying progress with {@link #mScore}
     */
    private boolean mDisplayProgressBar;
    /**
     * Top positions of the score circle and the progress bar
     */
    int mCircleTop, mProgressTop;
    private int mProgressFooterStrokeWidth;
    /**
     * Enables or disables score color change based on the arrays given in {@link #mBackgroundRangeValues} and
     * {@link #mBackgroundRangeColors}
     */
    private boolean mEnableBGColorByRange;
    private int[] mBackgroundRangeColors;
    private int[] mBackgroundRangeValues;

    public CROverallScoreCircleView(Context context) {
        this(context, null);
    }

    public CROverallScoreCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CROverallScoreCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Initialize view with appropriate component
     *
     * @param attrs
     * @param defStyleAttr
     */
    private void init(AttributeSet attrs, int defStyleAttr) {

        // The styled attributes are read once here and recycled at the end of init, so nothing may
        // read attributesOriginal after recycle().
        final TypedArray attributesOriginal = getContext().obtainStyledAttributes(attrs, R.styleable.CROverallScoreCircleView, defStyleAttr, 0);
        // Get Attributes from style definition
        mTitle = attributesOriginal.getString(R.styleable.CROverallScoreCircleView_score_title);
        // A missing title attribute falls back to the default overall-score string. Title drawing
        // and sizing are skipped only when the title is empty.
        if (mTitle == null) {
            mTitle = getResources().getString(R.string.score_view_title_overall_score);
        }
        mTitleTextSize = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_title_text_size, getResources().getDimensionPixelSize(R.dimen.score_view_title_text_size));
        mTitleTextColor = attributesOriginal.getColor(R.styleable.CROverallScoreCircleView_score_title_text_color, Color.BLACK);
        mTitleTypefacePath = attributesOriginal.getString(R.styleable.CROverallScoreCircleView_score_title_typeface_path);
        if (StringUtils.isEmpty(mTitleTypefacePath)) {
            mTitleTypefacePath = getResources().getString(R.string.path_typeface_roboto_bold);
        }
        mTitlePadding = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_title_text_padding, getResources().getDimensionPixelSize(R.dimen.score_view_title_default_padding));
        // The defaults are score 50 with a min of 10 and a max of 90, so the progress segment
        // covers the middle 80% of the bar.
        mScore = attributesOriginal.getInteger(R.styleable.CROverallScoreCircleView_score, 50);
        mScoreTextSize = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_value_text_size, getResources().getDimensionPixelSize(R.dimen.score_view_score_default_text_size));
        mScoreTextColor = attributesOriginal.getColor(R.styleable.CROverallScoreCircleView_score_value_text_color, Color.WHITE);
        mScoreTypefacePath = attributesOriginal.getString(R.styleable.CROverallScoreCircleView_score_value_typeface_path);
        if (StringUtils.isEmpty(mScoreTypefacePath)) {
            mScoreTypefacePath = getResources().getString(R.string.path_typeface_roboto_black);
        }
        mScoreBackgroundColor = attributesOriginal.getColor(R.styleable.CROverallScoreCircleView_score_value_bg_color, CarUtils.getColorByResID(getResources(), R.color.score_circle_default_color));
        mProgressBarBackgroundColor = attributesOriginal.getColor(R.styleable.CROverallScoreCircleView_score_progress_bg_color, CarUtils.getColorByResID(getResources(), R.color.cars_trim_details_overall_bar_progress));
        mProgressBarProgressColor = attributesOriginal.getColor(R.styleable.CROverallScoreCircleView_score_progress_color, CarUtils.getColorByResID(getResources(), R.color.cars_model_by_boby_type_overall_progress_color));
        mProgressBarHeight = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_progress_height, getResources().getDimensionPixelSize(R.dimen.score_view_progress_height));
        // Footer Text values for progress bar
        mProgressFooterTextColor = attributesOriginal.getColor(R.styleable.CROverallScoreCircleView_score_progress_footer_text_color, CarUtils.getColorByResID(getResources(), R.color.cars_trim_details_overall_bar_progress));
        mProgressFooterTextSize = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_progress_footer_text_size, getResources().getDimensionPixelSize(R.dimen.score_view_footer_progress_text_size));

        mProgressFooterTypefacePath = attributesOriginal.getString(R.styleable.CROverallScoreCircleView_score_progress_footer_typeface_path);
        if (StringUtils.isEmpty(mProgressFooterTypefacePath)) {
            mProgressFooterTypefacePath = getResources().getString(R.string.path_typeface_roboto_regular);
        }
        mProgressMinValue = attributesOriginal.getInteger(R.styleable.CROverallScoreCircleView_score_progress_min_value, 10);
        mProgressMaxValue = attributesOriginal.getInteger(R.styleable.CROverallScoreCircleView_score_progress_max_value, 90);
        mProgressBarPadding = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_progress_padding, getResources().getDimensionPixelSize(R.dimen.score_view_progress_padding));
        mProgressFooterPadding = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_progress_footer_padding, getResources().getDimensionPixelSize(R.dimen.score_view_progress_footer_padding));
        mEnableBGColorByRange = attributesOriginal.getBoolean(R.styleable.CROverallScoreCircleView_score_bg_color_range_enabled, true);
        /*
          Setup background color ranges if enable
         */
        if (mEnableBGColorByRange) {
            // A range is used only when both the colors and values arrays are set and non-empty.
            // The values are expected to be ascending upper bounds, paired by index with the
            // colors.
            int arrayMapColorsID = attributesOriginal.getResourceId(R.styleable.CROverallScoreCircleView_score_bg_color_range_array, 0);
            if (arrayMapColorsID != 0) {
                String[] arrayMapColors = getResources().getStringArray(arrayMapColorsID);
                mBackgroundRangeColors = new int[arrayMapColors.length];
                for (int i = 0; i < arrayMapColors.length; i++) {
                    // Every entry must be a string Color.parseColor accepts, such as "#RRGGBB",
                    // otherwise it throws IllegalArgumentException.
                    mBackgroundRangeColors[i] = Color.parseColor(arrayMapColors[i]);
                }
            }
            int arrayMapValuesID = attributesOriginal.getResourceId(R.styleable.CROverallScoreCircleView_score_bg_color_range_values_array, 0);
            if (arrayMapValuesID != 0) {
                mBackgroundRangeValues = getResources().getIntArray(arrayMapValuesID);
            }
        }   // background color by range
        // Circle size
        mCircleSize = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_circle_size, getResources().getDimensionPixelSize(R.dimen.score_view_circle_size));
        mPointerWidth = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_progress_pointer_width, getResources().getDimensionPixelSize(R.dimen.score_view_pointer_stroke_width));    // Size of pointer in progress bar
        mProgressFooterTextPadding = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_progress_footer_text_padding,
                getResources().getDimensionPixelSize(R.dimen.score_view_footer_text_padding));
        mProgressFooterStrokeWidth = attributesOriginal.getDimensionPixelSize(R.styleable.CROverallScoreCircleView_score_progress_footer_line_stroke_width,
                getResources().getDimensionPixelSize(R.dimen.score_view_footer_stroke_width));
        mDisplayProgressBar = attributesOriginal.getBoolean(R.styleable.CROverallScoreCircleView_score_progress_display, true);
        attributesOriginal.recycle();

        initPaints();
    }

    /**
     * Initialize {@link #mPaintTitle}, {@link #mPaintScore}, {@link #mPaintFooter},
     * {@link #mPaintCircle} and the progress bar paints
     */
    private void initPaints() {
        // TITLE CONFIGURATIONS
        if (StringUtils.isNotEmpty(mTitle)) {
            // mRectTitle and mPaintTitle exist only when the title is non-empty, so every use of
            // them is guarded by the same check.
            mRectTitle = new Rect();
            mPaintTitle = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintTitle.setColor(mTitleTextColor);
            mPaintTitle.setTextSize(mTitleTextSize);
            mPaintTitle.setTextAlign(Paint.Align.LEFT);
            mPaintTitle.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mTitleTypefacePath));
            // Title Bounds
            mPaintTitle.getTextBounds(mTitle, 0, mTitle.length(), mRectTitle);
        }

        // Score CONFIGURATIONS
        mRectScore = new Rect();
        mPaintScore = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintScore.setColor(mScoreTextColor);
        mPaintScore.setTextSize(mScoreTextSize);
        mPaintScore.setTextAlign(Paint.Align.LEFT);
        mPaintScore.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mScoreTypefacePath));
        // Score bounds
        mPaintScore.getTextBounds(String.valueOf(mScore), 0, String.valueOf(mScore).length(), mRectScore);

        // FOOTER configuration
        mRectFooterMinScore = new Rect();
        mRectFooterMaxScore = new Rect();
        mPaintFooter = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFooter.setColor(mProgressFooterTextColor);
        mPaintFooter.setTextSize(mProgressFooterTextSize);
        mPaintFooter.setTextAlign(Paint.Align.LEFT);
        mPaintFooter.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mProgressFooterTypefacePath));
        // The bounds of the min and max labels feed both the measured width and the footer label
        // positions.
        mPaintFooter.getTextBounds(String.valueOf(mProgressMinValue), 0, String.valueOf(mProgressMinValue).length(), mRectFooterMinScore);
        mPaintFooter.getTextBounds(String.valueOf(mProgressMaxValue), 0, String.valueOf(mProgressMaxValue).length(), mRectFooterMaxScore);
        // Circle
        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(mScoreBackgroundColor);
        // Progress bar paints
        mPaintProgressBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintProgressBg.setColor(mProgressBarBackgroundColor);
        mPaintProgressBg.setStyle(Paint.Style.FILL);
        mPaintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintProgress.setColor(mProgressBarProgressColor);
        mPaintProgress.setStyle(Paint.Style.FILL);
        // Paint pointer
        mPaintPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The pointer paint's color and width are set at draw time because the same paint is used
        // for the pointer and the separators.
        mPaintPointer.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
        *  Canvas Top
        * - Top Padding
        * - Title Height
        * - Title Padding Below
        * - Score Size Height
        * - Progress Bar Padding
        * - Progress Bar Height
        * - Progress Footer Padding
        * - Footer Text Height
        * - Bottom Padding
        * - Canvas Bottom
        * */

        // Calculate height of the view
        mHeaderTotalHeight = 0;
        int top = getPaddingTop();
        if (StringUtils.isNotEmpty(mTitle)) {
            // top is negative above the baseline, so the absolute sum of top and bottom is used as
            // the text height. For example, top -30 and bottom 2 give 28 px.
            mHeaderTotalHeight = Math.abs(mRectTitle.top + mRectTitle.bottom) + mTitlePadding;
            top += mHeaderTotalHeight;
        }
        top += mCircleSize;
        if (mDisplayProgressBar) {
            // The footer row is as tall as the taller of the min and max labels.
            top += mProgressBarPadding + mProgressBarHeight + mProgressFooterPadding + Math.max(Math.abs(mRectFooterMinScore.top + mRectFooterMinScore.bottom), Math.abs(mRectFooterMaxScore.top + mRectFooterMaxScore.bottom));
        }
        int bottom = getPaddingBottom();
        int right = getPaddingLeft() + getPaddingRight();
        right += mCircleSize;
        if (this.mDisplayProgressBar) {
            // Room for the widest footer label is reserved on each side of the circle, since the
            // labels are drawn outside the bar ends.
            right += getFooterLeftRightPadding() * 2;
        }

        // getPaddingBottom is added last so that the footer baseline drawn at measured height
        // minus bottom padding stays inside the view.
        top += bottom;

        // Width must also fit the title
        if (StringUtils.isNotEmpty(mTitle)) {
            // A title wider than the circle and footer widens the view so it is not clipped.
            right = Math.max(right, mRectTitle.right);
        }
        setMeasuredDimension(right, top);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mEnableBGColorByRange) {
            // The score color must be chosen here, before drawCircle and drawProgress, because
            // both paint with mScoreColor.
            int rangeColor = 0;
            if (this.mBackgroundRangeColors != null && this.mBackgroundRangeColors.length != 0 && mBackgroundRangeValues != null && mBackgroundRangeValues.length != 0) {
                // Loop main and check if score lies under this range
                for (int i = 0; i < mBackgroundRangeValues.length; i++) {
                    // Each range covers values from just above the previous bound up to the
                    // current bound, and the first range starts above 0. For example, with values
                    // {40, 70, 100}, score 55 falls in (40, 70] and takes color index 1.
                    int previousScoreRange = i == 0 ? 0 : mBackgroundRangeValues[i - 1];
                    int currentScoreRange = mBackgroundRangeValues[i];
                    // Score 0 lies in no (prev, current] range, so it takes the first color.
                    if (mScore == 0) {
                        rangeColor = this.mBackgroundRangeColors[0];
                    } else if (mScore > previousScoreRange && mScore <= currentScoreRange) {
                        // With fewer colors than values, a score in a range that has no color
                        // keeps 0 and falls back to the score background color.
                        if (i >= mBackgroundRangeColors.length)
                            break;
                        else {
                            // Between defined range we got background color
                            rangeColor = this.mBackgroundRangeColors[i];
                            break;
                        }
                    }
                }
            }
            // if color is not defined then use the score background color
            mScoreColor = rangeColor == 0 ? this.mScoreBackgroundColor : rangeColor;
        } else {
            mScoreColor = this.mScoreBackgroundColor;
        }
        // §§§ Draw TITLE
        drawTitle(canvas);

        // §§§ Draw Score Circle
        drawCircle(canvas);

        // §§§ Draw Progress Bar
        if (this.mDisplayProgressBar)
            drawProgress(canvas);

        // The content description reads score/min/max, for example "50/10/90" with the default
        // attributes.
        this.setContentDescription(getOverallScore() + "/" + getLowsScore() + "/" + getHighsScore());
    }

    /**
     * Draw title of the circle
     */
    private void drawTitle(Canvas canvas) {
        //Draw main Title
        if (StringUtils.isEmpty(mTitle)) {
            return;
        }
        // The title is centered on the measured width, and its baseline sits one text height below
        // the top padding.
        float x = ((float) getMeasuredWidth() / 2) - (Math.abs(mRectTitle.left + mRectTitle.right) / 2.0F);
        float y = getPaddingTop() + (float) Math.abs(mRectTitle.top + mRectTitle.bottom);
        canvas.drawText(mTitle, x, y, mPaintTitle);
    }

    /**
     * Draw the overall circle on the canvas
     */
    private void drawCircle(Canvas canvas) {
        mCircleTop = getPaddingTop();
        if (StringUtils.isNotEmpty(mTitle)) {
            // This mirrors the header height used in onMeasure, so the circle starts right below
            // the title and its padding.
            mCircleTop += Math.abs(mRectTitle.top + mRectTitle.bottom);
            mCircleTop += mTitlePadding;
        }
        float circleRadius = (float) mCircleSize / 2;
        float cx = ((float) getMeasuredWidth() / 2);
        float cy = mCircleTop + circleRadius;  // padding + radius
        mPaintCircle.setColor(mScoreColor);
        canvas.drawCircle(cx, cy, circleRadius, mPaintCircle);
        // Draw text over the middle of the circle
        float scoreX = cx - (Math.abs(mRectScore.left + mRectScore.right) / 2.0F);
        float scoreY = cy + (Math.abs(mRectScore.top + mRectScore.bottom) / 2.0F);
        canvas.drawText(String.valueOf(this.mScore), scoreX, scoreY, mPaintScore);
    }

    /**
     * Draw the progress bar
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // §§§ Draw progress first line
        mProgressTop = mCircleTop + mCircleSize + mProgressBarPadding;
        final int centerX = getMeasuredWidth() / 2;
        final float circleRadius = (float) mCircleSize / 2;
        float left = centerX - circleRadius;
        float right = centerX + circleRadius;
        // Draw background rectangle
        canvas.drawRect(left, mProgressTop, right, mProgressTop + mProgressBarHeight, mPaintProgressBg);

        //Draw score color from min to max values recieved
        left = centerX + getProgressCenterOffset(mProgressMinValue);
        right = centerX + getProgressCenterOffset(mProgressMaxValue);
        canvas.drawRect(left, mProgressTop, right, mProgressTop + mProgressBarHeight, mPaintProgress);
        // §§§ Draw pointer at current score
        float pointerLeft = (centerX + getProgressCenterOffset(mScore));

        mPaintPointer.setColor(mScoreColor);
        mPaintPointer.setStrokeWidth(mPointerWidth);
        // Keep the pointer inside the min/max range
        if (mScore < 50 && pointerLeft <= left + (mPaintPointer.getStrokeWidth() / 2)) {
            pointerLeft = left + (mPaintPointer.getStrokeWidth() / 2);
        } else if (mScore > 50 && pointerLeft >= right - (mPaintPointer.getStrokeWidth() / 2)) {
            pointerLeft = right - (mPaintPointer.getStrokeWidth() / 2);
        }
        canvas.drawLine(pointerLeft, mProgressTop, pointerLeft, mProgressTop + mProgressBarHeight, mPaintPointer);
        // §§§ Draw lows/highs value
        float footerTextY = getMeasuredHeight() - getPaddingBottom();
        // The min label ends mProgressFooterTextPadding to the left of the min position, and the
        // max label starts that far to the right of the max position.
        float footerLeftX = (centerX + getProgressCenterOffset(mProgressMinValue)) - mProgressFooterTextPadding - mRectFooterMinScore.right;
        float footerRightX = (centerX + getProgressCenterOffset(mProgressMaxValue)) + mProgressFooterTextPadding;
        // §§§ Draw footer line separation
        mPaintPointer.setColor(mPaintFooter.getColor());
        mPaintPointer.setStrokeWidth(mProgressFooterStrokeWidth);
        float lineGapTop = mProgressTop + mProgressBarHeight;
        float lineGapBottom = getMeasuredHeight() - getPaddingBottom();
        // The separator lines are inset half a stroke inward from the min and max positions and
        // rounded to whole pixels. They run from the bar bottom to the footer baseline.
        float lineMinX = Math.round(centerX + getProgressCenterOffset(mProgressMinValue) + mPaintPointer.getStrokeWidth() / 2);
        float lineMaxX = Math.round(centerX + getProgressCenterOffset(mProgressMaxValue) - mPaintPointer.getStrokeWidth() / 2);
        canvas.drawLine(lineMinX, lineGapTop, lineMinX, lineGapBottom, mPaintPointer);
        canvas.drawLine(lineMaxX, lineGapTop, lineMaxX, lineGapBottom, mPaintPointer);
        // Draw text
        canvas.drawText(String.valueOf(this.mProgressMinValue), footerLeftX, footerTextY, mPaintFooter);
        canvas.drawText(String.valueOf(this.mProgressMaxValue), footerRightX, footerTextY, mPaintFooter);
    }

    /**
     * Return offset value from the circle center for the given score, scaled to the circle size
     * If the score is exactly 50 then it returns 0
     *
     * @param score
     * @return
     */
    private float getProgressCenterOffset(int score) {
        if (score == 50)
            return 0;
        else {
            // Each point of score moves the position by one hundredth of the circle size away from
            // the center, which is score 50. For example, with a 200 px circle, score 80 gives (80
            // - 50) * 2 = 60 px right of center, and score 0 gives -100 px, the circle's left
            // edge. So scores 0 to 100 span exactly the circle's width.
            return ((float) score - 50) * (mCircleSize / 100.0F);
        }
    }

    /**
     * Return the widest footer text value
     */
    private int getFooterLeftRightPadding() {
        // This is the widest label's right bound, reserved on both sides of the bar in onMeasure.
        return Math.max(mRectFooterMinScore.right, mRectFooterMaxScore.right);
    }

    /**
     * Set minimum and maximum progress Values
     *
     * @param min
     * @param max
     */
    public void setMinMaxValues(int min, int max) {
        // Only the lower bound of min and the upper bound of max are clamped to 0..100, so min
        // greater than max is accepted as given.
        mProgressMinValue = min < 0 ? 0 : min;
        mProgressMaxValue = max > 100 ? 100 : max;
        updateSelf();
    }

    /**
     * Set score and update the paints accordingly
     */
    public void setCurrentScore(int progress) {

        // Score is out of range
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.mScore = progress;
        updateSelf();
    }

    /**
     * @return overall score value
     */
    public int getOverallScore() {
        return mScore;
    }

    /**
     * @return lows score value
     */
    public int getLowsScore() {
        return mProgressMinValue;
    }

    /**
     * @return highs score value
     */
    public int getHighsScore() {
        return mProgressMaxValue;
    }

    private void updateSelf() {
        // Paints and text bounds are rebuilt because size, score or value changes alter the
        // measured text. postInvalidate allows calls from any thread.
        initPaints();
        postInvalidate();
    }

    /**
     * Return height of the main score view title header label
     *
     * @return
     */
    public int getHeaderTotalHeight() {
        // The header height is only set by onMeasure, so this returns 0 until the view has been
        // measured.
        return mHeaderTotalHeight;
    }

    /**
     * Change score text size
     *
     * @param size
     */
    public void setScoreTextSize(int size) {
        this.mScoreTextSize = size;
        updateSelf();
    }

    public void setTitleTextSize(int size) {
        this.mTitleTextSize = size;
        updateSelf();
    }

    /**
     * Change circle size
     *
     * @param size
     */
    public void setCircleSize(int size) {
        // The circle size drives the view width, the bar length and the score scale in
        // getProgressCenterOffset.
        this.mCircleSize = size;
        updateSelf();
    }

    public int getCircleWidth() {
        return this.mCircleSize;
    }

    public int getScoreTextSize() {
        return this.mScoreTextSize;
    }

    public int getTitleTextSize() {
        return this.mTitleTextSize;
    }

    public int getTitlePadding() {
        return mTitlePadding;
    }

    public void setTitlePadding(int titlePadding) {
        this.mTitlePadding = titlePadding;
        updateSelf();
    }


}
