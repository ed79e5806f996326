package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;

/**
 * Simple view representing the Overall Car score value 0-100 as text.
 * <p/>
 * Supports dynamic changing of value, text size and min text size, prebuilt static text font
 * weight, color, padding (all top) style and drawable (and size) for (i) icon.
 * <p/>
 * Optionally, the background color can be changed by a range of values, for instance with value 0-50
 * the background color to be ff0000, for 50-75 --  00f000, etc.
 */
public class CarOverallScoreHeaderView extends View {

    // The score that will be displayed.
    private int mScore = 50;
    // The color (argb) of the text to be displayed.
    private int mTextColor;
    // The current size to use for the text. It changes when resizeText() is called.
    private int mCurrentTextSize;
    // The normal size to use for the text.
    private int mTextSize;
    // The minimum size to use for the text.
    private int mTextMinSize;
    // The size of the container when the score has 2 digits
    private int mContainerTwoDigitsSize;
    // The size of the container when the score has 3 digits (100)
    private int mContainerThreeDigitsSize;
    // The paints for the score and the title text.
    private Paint mTextPaint;
    /**
     * Created only when a non-empty title is shown; drawTitle checks the same condition before
     * touching it, so it may stay null.
     */
    private Paint mTitleTextPaint;
    // The font path for the text.
    private String mTypefacePath;
    // The rect to use for laying out the text.
    private Rect mTextBounds;
    // indicates BG color management by this widget.
    private boolean mEnableBGColorByRange;
    // Bg colors, parsed from hex definitions.
    private int[] mBackgroundRangeColors;
    // The max values of score ranges.
    private int[] mBackgroundRangeValues;
    // The paint for drawing the background.
    Paint mBackgroundPaint;
    // Vertical offset to adjust the text on the y axis by
    private int mTextTopOffset;
    // Padding to adjust the text on the y axis by
    private int mTextTopPadding;
    // Text max padding (the first one set)
    private int mTextMaxTopPadding;
    // Desired min width of the container
    private int mContainerMinWidth;
    // Desired min height of the container
    private int mContainerMinHeight;
    // Desired max width of the container
    private int mContainerMaxWidth;
    //Desired max height of the container
    private int mContainerMaxHeight;

    // Text for the title in the container
    private String mTitleText;

    // The size of the text for the title in the container
    private int mTitleTextSize;

    // The font path for the title text
    private String mTitleTypefacePath;

    // The padding used around the title and, by default, around the info icon, in pixels
    private int mInfoIconAndTitlePadding;

    // Indicates whether the title in the container will be displayed or not
    private boolean mShowTitle = true;

    // The drawable ID for the info icon at the bottom right corner of the layout
    private int mInfoIconDrawableID = R.drawable.ic_info_white_18dp;

    // The size of the info icon, in pixels
    private int mInfoIconSize;

    // Indicates whether the info icon at the bottom right corner of the layout will be displayed
    // or not
    private boolean mShowInfoIcon;

    // The Drawable for the info icon
    private Drawable mInfoIconDrawable;

    // The drawable's padding from the bottom right corner of the layout
    private int mInfoIconPadding;

    // The bounds of the title
    private Rect mTitleTextBounds;

    // The offset for the title's baseline in the text
    private int mTitleTextTopOffset;

    public CarOverallScoreHeaderView(Context context) {
        this(context, null);
    }

    public CarOverallScoreHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here so attributes are read once and the paints exist before the
     * first measure or draw.
     */
    public CarOverallScoreHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CarOverallScoreHeaderView, defStyle, 0);

        mTextColor = a.getColor(R.styleable.CarOverallScoreHeaderView_coshv_score_color,
                getResources().getColor(android.R.color.white));
        mScore = a.getInt(R.styleable.CarOverallScoreHeaderView_coshv_value, mScore);

        mCurrentTextSize = mTextSize = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_score_text_size,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_header_text_size));

        mTypefacePath = a.getString(
                R.styleable.CarOverallScoreHeaderView_coshv_score_type_face);

        mTextMinSize = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_score_text_size_min,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_header_text_min_size));

        mContainerMinWidth = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_container_min_width,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_container_min_size));
        mContainerMinHeight = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_container_min_height,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_container_min_size));

        mContainerTwoDigitsSize = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_container_two_digits_size,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_container_two_digits_size));

        mContainerThreeDigitsSize = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_container_three_digits_size,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_container_three_digits_size));

        mTitleTextSize = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_title_text_size,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_container_title_text_size));

        mTitleText = a.getString(
                R.styleable.CarOverallScoreHeaderView_coshv_title);
        // A missing title hides it by default, but an explicit coshv_show_title read below still
        // overrides this.
        if (null == mTitleText) {
            mShowTitle = false;
        }

        mTitleTypefacePath = a.getString(
                R.styleable.CarOverallScoreHeaderView_coshv_title_type_face);

        // Read after the null check so the XML flag wins; showing a null title is still prevented
        // by the checks in setupPaint and drawTitle.
        mShowTitle = a.getBoolean(
                R.styleable.CarOverallScoreHeaderView_coshv_show_title, mShowTitle);

        mInfoIconDrawableID = a.getResourceId(
                R.styleable.CarOverallScoreHeaderView_coshv_info_icon_drawable, mInfoIconDrawableID);

        mInfoIconSize = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_info_icon_size,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_container_info_icon_size));

        mShowInfoIcon = a.getBoolean(R.styleable.CarOverallScoreHeaderView_coshv_show_info_icon, true);

        mInfoIconAndTitlePadding = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_info_icon_and_title_padding,
                getResources().getDimensionPixelSize(
                        R.dimen.cars_overall_score_container_info_and_title_padding));

        // Defaults to the shared title/icon padding, so setting only
        // coshv_info_icon_and_title_padding moves both.
        mInfoIconPadding = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_info_icon_padding,
                mInfoIconAndTitlePadding);

        // Both start equal; resizeText scales mTextTopPadding down from mTextMaxTopPadding, which
        // is never changed afterwards.
        mTextMaxTopPadding = mTextTopPadding = a.getDimensionPixelSize(
                R.styleable.CarOverallScoreHeaderView_coshv_score_text_top_padding, 0);

        mEnableBGColorByRange = a.getBoolean(
                R.styleable.CarOverallScoreHeaderView_coshv_enable_bg_range, false);
        if (mEnableBGColorByRange) {
            // A missing array leaves mBackgroundRangeColors null, which onDraw treats as "no range
            // background".
            int id = a.getResourceId(R.styleable.CarOverallScoreHeaderView_coshv_range_bg_array, 0);
            if (id != 0) {
                final String[] ranges = getResources().getStringArray(id);
                mBackgroundRangeColors = new int[ranges.length];
                for (int i = 0; i < ranges.length; i++) {
                    // Parse colors to ints.
                    mBackgroundRangeColors[i] = Color.parseColor(ranges[i]);
                }
            }
            // Values are range upper bounds matched by index to the colors; with values 50,75,100
            // a score of 60 picks color index 1.
            id = a.getResourceId(R.styleable.CarOverallScoreHeaderView_coshv_range_values, 0);
            if (id != 0) {
                mBackgroundRangeValues = getResources().getIntArray(id);
            }
        }

        // Recycled before setupPaint, which uses only fields already copied out of the TypedArray.
        a.recycle();
        setupPaint();

    }

    /**
     * Re-init the Paints for the view
     */
    private void setupPaint() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(mCurrentTextSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mTypefacePath));

        // Define an offset for the y position, depending on the size of the text in terms of font
        // dimensions, so that it is centered vertically.
        mTextBounds = new Rect();
        // Bounds are taken for the current score string, so setupPaint must rerun whenever mScore
        // or the text size changes.
        mTextPaint.getTextBounds(String.valueOf(mScore), 0, String.valueOf(mScore).length(), mTextBounds);

        // This takes into account the height of the string and adjusts the y positioning
        // appropriately.
        mTextTopOffset = Math.abs(
                mTextBounds.top + mTextBounds.bottom) / 2;

        // The title paint and bounds are built only when drawTitle will actually use them.
        if (mShowTitle && null != mTitleText && !mTitleText.isEmpty()) {
            mTitleTextPaint = new Paint();
            mTitleTextPaint.setTextSize(mTitleTextSize);
            mTitleTextPaint.setTextAlign(Paint.Align.LEFT);
            mTitleTextPaint.setAntiAlias(true);
            mTitleTextPaint.setColor(mTextColor);
            mTitleTextPaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mTitleTypefacePath));

            // Measure the title text.
            mTitleTextBounds = new Rect();
            mTitleTextPaint.getTextBounds(mTitleText, 0, mTitleText.length(), mTitleTextBounds);

            // This takes into account the height of the string and adjusts the y positioning
            // appropriately.
            mTitleTextTopOffset = Math.abs(
                    mTitleTextBounds.top + mTitleTextBounds.bottom) / 2;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Load the info icon drawable once the view is attached; until then it stays null.
        mInfoIconDrawable = getResources().getDrawable(mInfoIconDrawableID);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mEnableBGColorByRange) {
            int bgc = 0; // no color, invalid by default
            // A missing or empty color or value array skips the background entirely; bgc stays 0.
            if (null != mBackgroundRangeColors
                    && mBackgroundRangeColors.length != 0
                    && null != mBackgroundRangeValues
                    && mBackgroundRangeValues.length != 0) {
                // pick match value for range
                int prevVal=0;
                for (int i=0; i< mBackgroundRangeValues.length; i++) {
                    // Ranges are half-open (prev, curr]; with values 50,75 a score of 50 is index
                    // 0 and 51 is index 1.
                    prevVal = i==0 ? 0 : mBackgroundRangeValues[i-1] ;
                    int currVal = mBackgroundRangeValues[i];
                    // Score 0 falls outside the first range (0, v0], so it is mapped to the first
                    // color explicitly.
                    if (mScore==0) {
                        // A zero score uses the first color
                        bgc = mBackgroundRangeColors[0];
                        break;
                    } else if (mScore>prevVal && mScore<=currVal) {
                        // Guards against more range values than colors; an unmatched range keeps
                        // bgc at 0 and draws no background.
                        if (i < mBackgroundRangeColors.length) {
                            bgc = mBackgroundRangeColors[i];
                        }
                        break;
                    }
                }
            }
            // Has any match?
            if (0 != bgc) {
                // A parsed color whose int value is 0 is treated as "no match" and never drawn.
                mBackgroundPaint.setColor(bgc);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);
            }
        }

        // The score is centered horizontally and around the vertical center of the view.
        final int xPos = (getWidth() / 2) - (mTextBounds.right / 2) - (mTextBounds.left / 2);
        // Adding half the glyph height moves the baseline down so the digits sit centered, then
        // shifted by the current top padding.
        final int yPos = (getHeight() / 2) + mTextTopOffset + mTextTopPadding;
        canvas.drawText(String.valueOf(mScore), xPos, yPos, mTextPaint);

        // Draw the title and icon
        drawTitle(canvas);
        drawInfoIcon(canvas);
    }

    /**
     * draw the info icon at the bottom-right corner, unless disabled
     * @param canvas
     */
    private void drawInfoIcon(Canvas canvas) {
        if (mShowInfoIcon && null != mInfoIconDrawable) {
            // Draws only once the view is nearly at the largest width seen in onMeasure; a
            // smaller, collapsed header hides the icon and title.
            if (getWidth() < mContainerMaxWidth - Math.min(mInfoIconPadding, mInfoIconAndTitlePadding)) {
                // One only needs to draw the icon and/or the title if all the content that should
                // be shown there (icon, padding from bottom of text, padding from the bottom side) fits
                return;
            }

            // Positioned from the largest measured size, not the current size, so the icon stays
            // at the full-size corner.
            int iconXEnd = mContainerMaxWidth - mInfoIconPadding;
            int iconYEnd = mContainerMaxHeight - mInfoIconPadding;

            int iconXStart = iconXEnd - mInfoIconSize;
            int iconYStart = iconYEnd - mInfoIconSize;
            mInfoIconDrawable.setBounds(iconXStart, iconYStart, iconXEnd, iconYEnd); // Set Bounds
            mInfoIconDrawable.draw(canvas); // And draw!
        }
    }


    /**
     * draw the title at the top of the container.
     * @param canvas
     */
    private void drawTitle(Canvas canvas) {
        if (mShowTitle && null != mTitleText && !mTitleText.isEmpty()) {
            if (getWidth() < mContainerMaxWidth - Math.min(mInfoIconPadding, mInfoIconAndTitlePadding)) {
                // One only needs to draw the icon and/or the title if all the content that should
                // be shown there (icon, padding from bottom of text, padding from the bottom side) fits
                return;
            }

            // Centered on the largest measured width, matching the icon, rather than on the
            // current width.
            final int xPos = (mContainerMaxWidth / 2) - (mTitleTextBounds.right / 2) - (mTitleTextBounds.left / 2);
            // Baseline is one text height plus padding below the top edge.
            final int yPos = (mTitleTextBounds.bottom - mTitleTextBounds.top) + mInfoIconAndTitlePadding;

            canvas.drawText(mTitleText, xPos, yPos, mTitleTextPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // When height exceeds width it is dropped to 0, so mContainerMaxHeight only grows from
        // measures where height is at most width.
        h = h > w ? 0 : h; // sometime height is bigger.

        // Remember the largest size seen so far.
        mContainerMaxWidth = Math.max(w, mContainerMaxWidth);
        mContainerMaxHeight = Math.max(h, mContainerMaxHeight);
    }

    /**
     * Resize the text size with regards of 'k', where 0 result in initial size, 1 in min
     * permitted.
     *
     * @param k [0,1]
     */
    public void resizeText(float k) {
        // Linear between full and minimum size; with size 60, min 30 and k 0.5 the result is 45. k
        // outside [0,1] is not clamped.
        mCurrentTextSize = k==0 ? mTextSize :
                k == 1 ? mTextMinSize : mTextSize - (int) ((float) (mTextSize - mTextMinSize) * k);
        // Padding shrinks from its maximum to 0 along the same k; with max 20 and k 0.25 it
        // becomes 15.
        mTextTopPadding = k==0 ? mTextMaxTopPadding :
                k == 1 ? 0 : mTextMaxTopPadding - (int) ((float) (mTextMaxTopPadding) * k);
        // Rebuilds the paint and text bounds so the vertical offset follows the new size.
        setupPaint(); // redraw paint with new values.
        postInvalidate();
    }

    /**
     * @return Maximum width possible for the view.
     */
    public int getContainerMaxWidth(){
        return mContainerMaxWidth;
    }

    public int getContainerMinWidth() {
        return mContainerMinWidth;
    }

    public void setContainerMinWidth(int containerMinWidth) {
        this.mContainerMinWidth = containerMinWidth;
    }

    /**
     * @return Maximum height possible for the view.
     */
    public int getContainerMaxHeight(){
        return mContainerMaxHeight;
    }


    public int getContainerMinHeight() {
        return mContainerMinHeight;
    }

    public void setContainerMinHeight(int containerMinHeight) {
        this.mContainerMinHeight = containerMinHeight;
    }


    /**
     * Update score number
     * @param score
     */
    public void setScore(int score) {
        this.mScore = score;
        // Needs layout params already set, so this must be called after the view is in a layout.
        // Scores of 100 and above use the three-digit width.
        getLayoutParams().width = mScore >= 100 ? mContainerThreeDigitsSize : mContainerTwoDigitsSize;

        if (mScore >= 100) {
            setContainerMinWidth(getResources().getDimensionPixelSize(R.dimen.cars_overall_score_container_min_three_digits_width));
        } else {
            setContainerMinWidth(getResources().getDimensionPixelSize(R.dimen.cars_overall_score_container_min_size));
        }
        // Bounds depend on the digit count, so they are remeasured for the new score.
        setupPaint();
        requestLayout();
        postInvalidate();
    }

}
