package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;

/**
 * Simple view representing the Reliability/Satisfaction progress bar with text.
 * <p/>
 * Supports Title + Footer Min / Max values and padding between each of them and the bar.
 * <p/>
 * Optionally, the foreground color by range of values, for instance with value 0-50
 * the  bar color to be ff0000, for 50-75 --  00f000, etc.
 */
public class CarReliabilitySatisfactionProgress extends View {

    /**
     * These constants match the integer values read from crsp_title_alignment.
     */
    private static final int LEFT = 0;
    private static final int CENTER = 1;
    private static final int RIGHT = 2;

    // Color of the inner progress-bar area.
    private int mProgressColor = Color.BLUE;

    // Color of the outer progress-bar area.
    private int mBackgroundColor = Color.GRAY;

    // True if colors based on progress will be used, will look into #mProgressRange* fields then.
    private boolean mEnableProgressColorByRange = false;
    // Color for progress range
    private int[] mProgressRangeColors;
    // The max values of #mProgressRangeColors ranges.
    private int[] mProgressRangeValues;

    // Title alignment.
    private int mTitleAlignment = CENTER;

    // The title text.
    private String mTitleText;

    // Title type face
    private String mTitleTypeFacePath;

    // Title text size.
    private int mTitleTextSize;

    // Title text color.
    private int mTitleTextColor = Color.BLACK;

    // Title paint.
    private Paint mTitlePaint;

    // Padding b/w title and progress bar (0 by default)
    private int mTitlePadding;

    // Footer text min and max
    private String mFooterMinText;
    private String mFooterMaxText;

    // Footer type face
    private String mFooterTypefacePath;

    // Footer text size.
    private int mFooterTextSize;

    // Footer text color.
    private int mFooterTextColor = Color.BLACK;

    // Footer paint.
    private Paint mFooterPaint;

    // Padding b/w progress bar and footer texts (0 by default)
    private int mFooterPadding;

    // Background paint
    private Paint mBackgroundPaint;

    // Progress
    private Paint mProgressPaint;

    // The max value
    private int mMaxValue = 100;

    // The picked value
    private int mValue = 50;

    // Rects of the components - used as holders for size.
    private Rect mTitleRect;
    private Rect mFooterMinRect;
    private Rect mFooterMaxRect;

    // Current Y of the title (and drawing)
    int mTitleY = 0;

    // Current bottom of the progress (and drawing)
    int mProgressBottom;

    // The calculated bar height.
    private int mProgressHeight;

    public CarReliabilitySatisfactionProgress(Context context) {
        this(context, null);
    }

    public CarReliabilitySatisfactionProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarReliabilitySatisfactionProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CarReliabilitySatisfactionProgress, defStyle, 0);

        mProgressColor = a.getColor(R.styleable.CarReliabilitySatisfactionProgress_crsp_progress_color, mProgressColor);
        mBackgroundColor = a.getColor(R.styleable.CarReliabilitySatisfactionProgress_crsp_background_color, mBackgroundColor);

        mEnableProgressColorByRange = a.getBoolean(R.styleable.CarReliabilitySatisfactionProgress_crsp_enable_progress_by_range, false);
        if (mEnableProgressColorByRange) {
            int id = a.getResourceId(R.styleable.CarReliabilitySatisfactionProgress_crsp_range_progress_array, 0);
            if (id != 0) {
                final String[] ranges = getResources().getStringArray(id);
                mProgressRangeColors = new int[ranges.length];
                for (int i = 0; i < ranges.length; i++) {
                    // Parse colors to ints.
                    mProgressRangeColors[i] = Color.parseColor(ranges[i]);
                }
            }
            id = a.getResourceId(R.styleable.CarReliabilitySatisfactionProgress_crsp_progress_range_values, 0);
            if (id != 0) {
                mProgressRangeValues = getResources().getIntArray(id);
            }
        }

        mTitleAlignment = a.getInt(R.styleable.CarReliabilitySatisfactionProgress_crsp_title_alignment, CENTER);

        mTitleText = a.getString(R.styleable.CarReliabilitySatisfactionProgress_crsp_title);
        // Empty or missing texts get fallbacks so initRects never measures a null string.
        if (TextUtils.isEmpty(mTitleText)) mTitleText = "Some title";
        mTitleTypeFacePath = a.getString(R.styleable.CarReliabilitySatisfactionProgress_crsp_title_type_face);
        if (TextUtils.isEmpty(mTitleTypeFacePath)) mTitleTypeFacePath = getResources().getString(R.string.path_typeface_roboto_regular);
        mTitleTextSize = a.getDimensionPixelSize(R.styleable.CarReliabilitySatisfactionProgress_crsp_title_text_size,
                getResources().getDimensionPixelSize(R.dimen.cars_reliability_satisfaction_bar_title_text_size));
        mTitleTextColor = a.getColor(
                R.styleable.CarReliabilitySatisfactionProgress_crsp_title_text_color, mTitleTextColor);
        mTitlePadding = a.getDimensionPixelSize(R.styleable.CarReliabilitySatisfactionProgress_crsp_title_padding, 0);

        mMaxValue = a.getInt(R.styleable.CarReliabilitySatisfactionProgress_crsp_max_value, mMaxValue);
        mValue = a.getInt(R.styleable.CarReliabilitySatisfactionProgress_crsp_value, mValue);

        mFooterMinText = a.getString(R.styleable.CarReliabilitySatisfactionProgress_crsp_footer_min_text);
        if (TextUtils.isEmpty(mFooterMinText)) mFooterMinText = "0";
        mFooterMaxText = a.getString(R.styleable.CarReliabilitySatisfactionProgress_crsp_footer_max_text);
        // The default max label follows the max value read just above, so this order must be kept.
        if (TextUtils.isEmpty(mFooterMaxText)) mFooterMaxText = String.valueOf(mMaxValue);
        mFooterTypefacePath = a.getString(R.styleable.CarReliabilitySatisfactionProgress_crsp_footer_type_face);
        if (TextUtils.isEmpty(mFooterTypefacePath)) mFooterTypefacePath = getResources().getString(R.string.path_typeface_roboto_regular);
        mFooterTextSize = a.getDimensionPixelSize(R.styleable.CarReliabilitySatisfactionProgress_crsp_footer_text_size,
                getResources().getDimensionPixelSize(R.dimen.cars_reliability_satisfaction_bar_footer_text_size));
        mFooterTextColor = a.getColor(
                R.styleable.CarReliabilitySatisfactionProgress_crsp_footer_text_color, mFooterTextColor);
        mFooterPadding = a.getDimensionPixelSize(R.styleable.CarReliabilitySatisfactionProgress_crsp_footer_padding, 0);

        a.recycle();
        initPaints();
    }

    private void initPaints() {

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(mProgressColor);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(mBackgroundColor);

        mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitlePaint.setColor(mTitleTextColor);
        mTitlePaint.setTextAlign(Paint.Align.LEFT);
        mTitlePaint.setTextSize(mTitleTextSize);
        mTitlePaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mTitleTypeFacePath));

        mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFooterPaint.setColor(mFooterTextColor);
        mFooterPaint.setTextAlign(Paint.Align.LEFT);
        mFooterPaint.setTextSize(mFooterTextSize);
        mFooterPaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mFooterTypefacePath));

        initRects();
    }

    private void initRects() {
        mTitleRect = new Rect();
        mFooterMinRect = new Rect();
        mFooterMaxRect = new Rect();

        mTitlePaint.getTextBounds(mTitleText, 0, mTitleText.length(), mTitleRect);
        mFooterPaint.getTextBounds(mFooterMinText, 0, mFooterMinText.length(), mFooterMinRect);
        mFooterPaint.getTextBounds(mFooterMaxText, 0, mFooterMaxText.length(), mFooterMaxRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Remeasured here because setters may have changed the texts since the last measure.
        initRects();
        // Use all available height for the bar and add room for the title and footer texts.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The whole height passed in becomes the bar height; the texts and padding are added on
        // top, so the view reports more than that height.
        mProgressHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Text heights use |top+bottom| as in the header view, an approximation of the glyph
        // height above the baseline.
        int h = mProgressHeight + Math.abs(mTitleRect.top + mTitleRect.bottom) + mTitlePadding
                + Math.max(Math.abs(mFooterMinRect.top + mFooterMinRect.bottom),
                Math.abs(mFooterMaxRect.top + mFooterMaxRect.bottom))
                + mFooterPadding + (getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The titles.
        drawTitle(canvas);

        // Draw the progress.
        drawProgress(canvas);

        // draw the footer.
        drawFooter(canvas);
    }

    private void drawTitle(Canvas canvas) {
        // The title baseline sets mTitleY; drawProgress then positions the bar from it, so the
        // draw order in onDraw matters.
        mTitleY = getPaddingTop() + Math.abs(mTitleRect.top + mTitleRect.bottom);
        int startX = 0; // left by default
        switch (mTitleAlignment) {
            case LEFT: {
                startX += getPaddingLeft();
                break;
            }
            case RIGHT: {
                // Uses bounds.right as the text width, ignoring any left bearing.
                startX = getWidth() - getPaddingRight() - mTitleRect.right;
                break;
            }
            case CENTER:
            default: {
                startX = getWidth() / 2 - (mTitleRect.right / 2);
                break;
            }
        }
        canvas.drawText(mTitleText, startX, mTitleY, mTitlePaint);
    }

    private void drawProgress(Canvas canvas) {
        int progressTopY = mTitleY + mTitlePadding;
        int progressLeftX = getPaddingLeft();
        int progressRightX = getWidth() - getPaddingRight();
        // Stored for drawFooter, which runs after this in onDraw.
        mProgressBottom = progressTopY + mProgressHeight;

        // Draw background for the bar.
        canvas.drawRect(progressLeftX, progressTopY, progressRightX, mProgressBottom, mBackgroundPaint);

        int progressWidth = (progressRightX - progressLeftX);
        // Scaled by value/max and offset by left padding; with a 200px bar, max 100 and value 25
        // the fill ends 50px in. Max 0 gives a non-finite float.
        int valueWidth = (int) ((float) progressWidth / (float) mMaxValue * (float) mValue) + progressLeftX;

        int pc = 0; // No color by default, will not be used on erroneous data
        if (mEnableProgressColorByRange
                && null != mProgressRangeColors
                && mProgressRangeColors.length != 0
                && null != mProgressRangeValues
                && mProgressRangeValues.length != 0) {
            // pick match value for range
            int prevVal = 0;
            for (int i = 0; i < mProgressRangeValues.length; i++) {
                // Ranges are (prev, curr] as in the header view; 0 maps to the first color
                // explicitly.
                prevVal = i == 0 ? 0 : mProgressRangeValues[i - 1];
                int currVal = mProgressRangeValues[i];
                if (mValue == 0) {
                    // A zero value uses the first color
                    pc = mProgressRangeColors[0];
                    break;
                } else if (mValue > prevVal && mValue <= currVal) {
                    if (i < mProgressRangeColors.length) {
                        pc = mProgressRangeColors[i];
                    }
                    break;
                }
            }
        }
        // Has any match?
        if (0 != pc) {
            // Once set, the range color stays on the paint until initPaints rebuilds it with the
            // base color.
            mProgressPaint.setColor(pc);
        }
        // Draw the bar
        canvas.drawRect(progressLeftX, progressTopY, valueWidth, mProgressBottom, mProgressPaint);
    }

    private void drawFooter(Canvas canvas) {
        int footerMinStartY = mProgressBottom + mFooterPadding + Math.abs(mFooterMinRect.top + mFooterMinRect.bottom) ;
        int footerMaxStartY = mProgressBottom + mFooterPadding + Math.abs(mFooterMaxRect.top + mFooterMaxRect.bottom) ;

        int minStartX = getPaddingLeft();
        // The max label is right-aligned to the inner edge using its measured right bound.
        int maxStartX = getWidth() - getPaddingRight() - mFooterMaxRect.right;

        canvas.drawText(mFooterMinText, minStartX, footerMinStartY, mFooterPaint);
        canvas.drawText(mFooterMaxText, maxStartX, footerMaxStartY, mFooterPaint);
    }

    private void updateSelf() {
        // Rebuilds all paints, which also resets the progress paint to the base color before the
        // next range lookup.
        initPaints();
        postInvalidate();
    }

    /**
     * The current value is not reclamped, so a value above a lowered max draws past the bar.
     */
    public void setMaxValue(int value) {
        mMaxValue = value;
        updateSelf();
    }

    public void setFooterMinText(String footerMinText) {
        // Null becomes "" because initRects measures these strings by length.
        mFooterMinText = footerMinText == null ? "" : footerMinText;
        updateSelf();
    }

    public void setFooterMaxText(String footerMaxText) {
        mFooterMaxText = footerMaxText == null ? "" : footerMaxText;
        updateSelf();
    }

    /**
     * Set the progress title
     * @param title
     */
    public void setTitleText(String title) {
        mTitleText = title == null ? "" : title;
        updateSelf();
    }

    /**
     * Update the value of the bar, location and color.
     * @param value  [0,max]
     */
    public void setValue(int value) {
        // Clamped to [0, mMaxValue] against the max set at call time.
        if (value < 0) {
            value = 0;
        } else if (value > mMaxValue) {
            value = mMaxValue;
        }
        mValue = value;
        updateSelf();
    }

    public int getCurrentValue() {
        return mValue;
    }

    public String getMinText(){
        return mFooterMinText;
    }

    public String getMaxText(){
        return mFooterMaxText;
    }

    public String getTitle(){
        return mTitleText;
    }
}
