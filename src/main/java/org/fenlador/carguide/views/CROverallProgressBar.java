/*
 * Draws a horizontal score bar with a filled segment between a minimum and a maximum score,
 * optional min/max labels beside it, and a pointer with a value label and a vertical line marking
 * the current score or score range. The scale runs from 0 to mMax (100). onDraw paints five
 * elements in a fixed order through drawByOrder: background, min label, progress segment, max
 * label, pointer. When appearance animation is on, only the first unfinished element is drawn with
 * an interpolated factor, and mRunnable advances the clock. Any setter that changes layout calls
 * updateSelf, which drops the cached scaled pointer, rebuilds the paints and text offsets, and
 * redraws.
 */
package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;

/**
 * Measuring and drawing use the bar and pointer drawables that onAttachedToWindow loads, so those
 * calls depend on the view being attached first.
 */
public class CROverallProgressBar extends View {
    private static final String BUNDLE_SUPER_INSTANCE_STATE = "super_instance_state";
    /**
     * The stored int array always holds min, max, current min and current max, in that order.
     */
    private static final String BUNDLE_SLIDER_PROGRESS = "progress_values";

    //This flags will change to true as soon as one of view elements will be animated
    private boolean[] mAnimationStates = {false, false, false, false, false};

    //view progress value
    private float mMax = 100.00f;

    //progress state
    private int mMinProgress = 50;
    private int mMaxProgress = 82;
    /**
     * When the current min and max are equal, the pointer shows one number; otherwise it shows
     * "min-max" and uses the range pointer drawable.
     */
    private int mCurrentMinProgress = 65;
    private int mCurrentMaxProgress = 75;

    //animation timing
    private int mAnimationStep = 10;
    /**
     * Milliseconds elapsed for the element that is currently animating; mRunnable sets it back to
     * 0 before the next element starts.
     */
    private int mAnimationElapsedTime = 0;
    /**
     * Maps the elapsed fraction of mAnimationDuration to the 0..1 factor passed to drawByOrder.
     */
    private Interpolator mAnimationInterpolator = new AccelerateDecelerateInterpolator();

    //Offset applied to progress bar in order to display pointer above progress line
    private int mTopOffset = 0;

    //Animation flags
    private boolean mAnimateAppearance = true;
    private boolean mDisplayMinMaxProgressValues = true;
    /**
     * Each of the five elements animates for this many milliseconds in turn, advanced in
     * mAnimationStep ticks.
     */
    private int mAnimationDuration = 300;

    //highly customizable values
    private int mProgressBackgroundDrawableId = R.drawable.overall_bar_background;
    /**
     * The bar drawables are loaded from their ids in onAttachedToWindow, not in init.
     */
    private Drawable mBackgroundDrawable;

    // Horizontal progress drawables
    private int mProgressDrawableId = R.drawable.overall_bar_progress;
    private Drawable mProgressDrawable;

    // Indicator drawables
    private int mPointerDrawableId = R.drawable.ic_score_indicate;
    private Drawable mPointerDrawable;
    /**
     * Used whenever the current min and max differ.
     */
    private Drawable mRangePointerDrawable;
    private int mRangePointerDrawableId = R.drawable.ic_score_indicate;
    /**
     * Used for a single current value of 100 or more.
     */
    private Drawable mThreeDigitsPointerDrawable;
    private int mThreeDigitsPointerDrawableId = R.drawable.ic_score_indicate;

    //Pointer related attributes

    private boolean mShowPointer = true;
    /**
     * Half the pointer's minimum width; getCurrentPointerOffset takes the largest of the three
     * halves so a pointer centred at 0 or 100 stays inside the view.
     */
    private int mPointerOffset;
    private int mRangePointerOffset;
    private int mThreeDigitsPointerOffset;
    /**
     * Built lazily by getScaledPointerDrawable and cleared by resetPointerScaling on every
     * updateSelf.
     */
    private Drawable mScaledDrawable;
    private boolean mEnablePointerColorByRange;
    private int[] mPointerRangeColors;
    /**
     * Parallel to mPointerRangeColors: entry i covers current values above entry i-1 (or above 0
     * for i = 0) up to and including entry i.
     */
    private int[] mPointerRangeValues;
    /**
     * A value of 0 means no permanent tint.
     */
    private int mPointerPermanentTintColor;

    //Progress text and current progress line settings
    private int mProgressTextOffset;

    private int mCurrentProgressLineColor = getContext().getResources()
            .getColor(R.color.cars_trim_details_overall_bar_pointer_progress_line);
    private int mCurrentProgressLineSize = getContext().getResources()
            .getDimensionPixelSize(R.dimen.cars_trim_details_overall_bar_overall_value_line_size);
    private Paint mCurrentProgressLinePaint;

    private int mProgressTextSize = getContext().getResources()
            .getDimensionPixelSize(R.dimen.cars_trim_details_overall_bar_progress_text_size);
    private int mProgressTextColor = getContext().getResources()
            .getColor(R.color.cars_trim_details_overall_bar_text_color);
    /**
     * Half the measured text height, added to a vertical centre so the label's baseline centres
     * the text there.
     */
    private int mProgressTextTopOffset;
    private int mProgressTextPadding = getContext().getResources()
            .getDimensionPixelSize(R.dimen.cars_trim_details_overall_bar_progress_text_padding);

    private int mPointerTextSize = getContext().getResources()
            .getDimensionPixelSize(R.dimen.cars_trim_details_overall_bar_pointer_text_size);
    private int mPointerTextColor = getContext().getResources()
            .getColor(R.color.cars_trim_details_overall_bar_pointer_text);
    private int mPointerTextTopOffset;
    private Paint mProgressTextPaint;
    private Paint mPointerTextPaint;

    /**
     * A value of 2 draws a filled circle; any other value draws a drawable pointer. init defaults
     * it to 1.
     */
    private int mPointerType;

    private int mPointerShapeRadius;
    private int mPointerShapePadding;
    private Paint mPointerShapePaint;

    private String mProgressTypefacePath;
    private String mPointerTextTypefacePath;

    // pointer scaling settings
    private boolean mScalePointer = false;
    private int mScalePadding = 0;
    /**
     * Ratio of the scaled pointer width to the unscaled width; it stays 1.0 unless
     * getScaledPointerDrawable has run since the last reset.
     */
    private float mPointerScaleFactor = 1.0f;

    public CROverallProgressBar(Context context) {
        this(context, null);
    }

    public CROverallProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so attributes and paints are always set up through init.
     */
    public CROverallProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Clamps both bounds to 0..mMax without ordering them; for example (-5, 120) becomes (0, 100).
     */
    public void setMinMaxValues(int minValue, int maxValue) {
        if (minValue < 0) {
            minValue = 0;
        } else if (minValue > (int) mMax) {
            minValue = (int) mMax;
        }

        mMinProgress = minValue;

        if (maxValue > (int) mMax) {
            maxValue = (int) mMax;
        } else if (maxValue < 0) {
            maxValue = 0;
        }

        mMaxProgress = maxValue;

        // Cancels any queued animation tick; if an element is still animating, the redraw from
        // updateSelf queues a new one.
        mHandler.removeCallbacks(mRunnable);

        updateSelf();
    }



    /**
     * The value is not clamped; a single value of 100 or more switches the pointer to the
     * three-digit drawable.
     */
    public void setCurrentProgress(int val) {
        this.mCurrentMinProgress = this.mCurrentMaxProgress = val;
        mHandler.removeCallbacks(mRunnable);
        updateSelf();
    }

    public void setCurrentProgress(int minVal,int  maxVal) {
        this.mCurrentMinProgress = minVal;
        this.mCurrentMaxProgress = maxVal;
        mHandler.removeCallbacks(mRunnable);
        updateSelf();
    }



    public String getPointerText() {
        return getCurrentProgressText();
    }

    /**
     * Returns a new array on each call, so changing it does not affect the view.
     */
    public int[] getProgressValues() {
        return new int[]{mMinProgress, mMaxProgress};
    }
    public int[] getCurrentProgressValues() {
        return new int[] {mCurrentMinProgress, mCurrentMaxProgress};
    }

    public void setDisplayMinMaxProgressValues(boolean display) {
        mDisplayMinMaxProgressValues = display;
        updateSelf();
    }

    /**
     * Clears every element's done flag and the clock, so the whole sequence replays from the
     * background on the next draw.
     */
    public void reAnimate() {
        mHandler.removeCallbacks(mRunnable);
        mAnimationStates = new boolean[]{false, false, false, false, false};
        mAnimationElapsedTime = 0;
        updateSelf();
    }

    /**
     * Only sets the flag; it takes effect on the next draw.
     */
    public void setAnimateAppearance(boolean animate) {
        mAnimateAppearance = animate;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        // Null falls back to linear timing, so onDraw always has an interpolator.
        mAnimationInterpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    public void setPointerScalingEnabled(boolean scalePointer, int padding) {
        mScalePointer = scalePointer;
        mScalePadding = padding;
        updateSelf();
    }

    /**
     * Same as setPointerScalingEnabled with no extra padding.
     */
    public void setPointerScalingFactor(boolean scalePointer) {
        setPointerScalingEnabled(scalePointer, 0);
    }

    public void setProgressTextPadding(int value) {
        mProgressTextPadding = value;
        updateSelf();
    }

    /**
     * Loads the drawable now so the next draw uses it; onAttachedToWindow loads it again from the
     * same id.
     */
    public void setProgressDrawableResourceID(int resourceID) {
        mProgressDrawableId = resourceID;
        mProgressDrawable = getResources().getDrawable(mProgressDrawableId);
        updateSelf();
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with duration 300 and step 10: ticks go 10, 20 … 300, where the factor reaches
            // 1 and the element is marked done. The next tick gives 310, and 300 equals the
            // duration, so the clock wraps to 0. With duration 305, 310 is first pinned to 305 so
            // that element still gets a full-factor frame, then 315 wraps to 0.
            mAnimationElapsedTime += mAnimationStep;
            // Each element ends on the duration itself, and the tick after it wraps back to 0, so
            // the next element in onDraw starts its own animation from the beginning.
            if (mAnimationElapsedTime > mAnimationDuration)
                mAnimationElapsedTime = mAnimationElapsedTime - mAnimationStep == mAnimationDuration ? 0 : mAnimationDuration;
            // Each tick only requests a redraw; onDraw queues the following tick while an element
            // is unfinished.
            postInvalidate();
        }
    };

    private Handler mHandler = new Handler();

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SUPER_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putIntArray(BUNDLE_SLIDER_PROGRESS, 
                new int[] {mMinProgress, mMaxProgress, mCurrentMinProgress, mCurrentMaxProgress});
        // Stops the appearance animation ticking while the state is saved.
        mHandler.removeCallbacks(mRunnable);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superInstanceState = state;
        // A state that is not a Bundle is passed to the superclass unchanged, and the progress
        // fields stay as they are.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mMinProgress = bundle.getIntArray(BUNDLE_SLIDER_PROGRESS)[0];
            mMaxProgress = bundle.getIntArray(BUNDLE_SLIDER_PROGRESS)[1];
            mCurrentMinProgress = bundle.getIntArray(BUNDLE_SLIDER_PROGRESS)[2];
            mCurrentMaxProgress = bundle.getIntArray(BUNDLE_SLIDER_PROGRESS)[3];
            superInstanceState = bundle.getParcelable(BUNDLE_SUPER_INSTANCE_STATE);
        }

        super.onRestoreInstanceState(superInstanceState);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drawables are reloaded on each attach from the ids that init or the setters set.
        mBackgroundDrawable = getContext().getResources().getDrawable(mProgressBackgroundDrawableId);
        mProgressDrawable = getContext().getResources().getDrawable(mProgressDrawableId);

        mPointerDrawable = getContext().getResources().getDrawable(mPointerDrawableId);
        // A missing drawable contributes no horizontal offset.
        mPointerOffset = mPointerDrawable != null ? mPointerDrawable.getMinimumWidth() / 2 : 0;

        mRangePointerDrawable = getContext().getResources().getDrawable(mRangePointerDrawableId);
        mRangePointerOffset = mRangePointerDrawable != null ? mRangePointerDrawable.getMinimumWidth() / 2 : 0;

        mThreeDigitsPointerDrawable = getContext().getResources().getDrawable(mThreeDigitsPointerDrawableId);
        mThreeDigitsPointerOffset = mThreeDigitsPointerDrawable != null
                ? mThreeDigitsPointerDrawable.getMinimumWidth() / 2 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode and adds room above the bar for the pointer.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A drawable pointer reserves its own minimum height; a circle reserves its diameter plus
        // the shape padding.
        if (mPointerType != 2) {
            mTopOffset = getActualPointerDrawable().getMinimumHeight();
        } else {
            mTopOffset = mPointerShapeRadius * 2;

            mTopOffset += mPointerShapePadding;
        }

        setMeasuredDimension(width, height + mTopOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In the layout editor, all elements are drawn at full factor with no animation.
        if (isInEditMode()) {
            for (int i = 0; i < mAnimationStates.length; i++)
                drawByOrder(i, canvas, 1);
            return;
        }

        for (int i = 0; i < mAnimationStates.length; i++) {
            // Elements before the first unfinished one are drawn complete. The unfinished one is
            // drawn partially and a tick is queued. Elements after it are skipped until it
            // finishes.
            if (mAnimateAppearance && !mAnimationStates[i]) {
                drawByOrder(i, canvas, mAnimationInterpolator.getInterpolation(mAnimationElapsedTime / (float) mAnimationDuration));
                mHandler.postDelayed(mRunnable, mAnimationStep);
                return;
            } else {
                drawByOrder(i, canvas, 1);
            }
        }
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Unset attributes keep the defaults already held in the fields.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CROverallProgressBar, defStyle, 0);
        mProgressBackgroundDrawableId = a.getResourceId(R.styleable.CROverallProgressBar_overall_progress_background, mProgressBackgroundDrawableId);
        mProgressDrawableId = a.getResourceId(R.styleable.CROverallProgressBar_overall_progress, mProgressDrawableId);
        mPointerDrawableId = a.getResourceId(R.styleable.CROverallProgressBar_overall_pointer_drawable, mPointerDrawableId);
        mRangePointerDrawableId = a.getResourceId(R.styleable.CROverallProgressBar_overall_pointer_range_drawable, mRangePointerDrawableId);
        mThreeDigitsPointerDrawableId = a.getResourceId(R.styleable.CROverallProgressBar_overall_pointer_three_digit_drawable, mThreeDigitsPointerDrawableId);

        mProgressTextSize = a.getDimensionPixelSize(R.styleable.CROverallProgressBar_overall_progress_text_size, mProgressTextSize);
        mProgressTextColor = a.getColor(R.styleable.CROverallProgressBar_overall_progress_text_color, mProgressTextColor);
        mProgressTypefacePath = a.getString(R.styleable.CROverallProgressBar_overall_progress_text_typeface);

        mPointerTextSize = a.getDimensionPixelSize(R.styleable.CROverallProgressBar_overall_pointer_text_size, mPointerTextSize);
        mPointerTextTypefacePath = a.getString(R.styleable.CROverallProgressBar_overall_pointer_text_typeface);
        mPointerTextColor = a.getColor(R.styleable.CROverallProgressBar_overall_pointer_text_color, mPointerTextColor);

        mAnimateAppearance = a.getBoolean(R.styleable.CROverallProgressBar_overall_animate, mAnimateAppearance);
        mDisplayMinMaxProgressValues = a.getBoolean(R.styleable.CROverallProgressBar_overall_display_progress_values, mDisplayMinMaxProgressValues);
        mAnimationDuration = a.getInteger(R.styleable.CROverallProgressBar_overall_animation_duration, mAnimationDuration);
        mCurrentProgressLineSize = a.getDimensionPixelSize(R.styleable.CROverallProgressBar_overall_progress_line_size, mCurrentProgressLineSize);
        mCurrentProgressLineColor = a.getColor(R.styleable.CROverallProgressBar_overall_progress_line_color, mCurrentProgressLineColor);
        mProgressTextPadding = a.getDimensionPixelSize(R.styleable.CROverallProgressBar_overall_progress_text_padding, mProgressTextPadding);

        // Range colouring reads a string array of colour strings and an int array of upper bounds;
        // both are read only when it is enabled.
        mEnablePointerColorByRange = a.getBoolean(R.styleable.CROverallProgressBar_overall_enable_pointer_range_color, false);
        mPointerPermanentTintColor = a.getColor(R.styleable.CROverallProgressBar_overall_pointer_tint, 0);
        if (mEnablePointerColorByRange) {
            int stringArrayId = a.getResourceId(R.styleable.CROverallProgressBar_overall_pointer_range_colors, 0);

            if (stringArrayId != 0) {
                String[] colors = getResources().getStringArray(stringArrayId);
                mPointerRangeColors = new int[colors.length];

                for (int i = 0; i < colors.length; i++) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so every entry must be a valid colour string.
                    int color = Color.parseColor(colors[i]);
                    mPointerRangeColors[i] = color;
                }
            }

            stringArrayId = a.getResourceId(R.styleable.CROverallProgressBar_overall_pointer_range_values, 0);
            if (stringArrayId != 0) {
                mPointerRangeValues = getResources().getIntArray(stringArrayId);
            }
        }

        mScalePointer = a.getBoolean(R.styleable.CROverallProgressBar_pointer_scaling, false);
        mScalePadding = a.getDimensionPixelSize(R.styleable.CROverallProgressBar_pointer_scaling_factor, 0);

        // -1 marks an attribute that was not set, so only values of 0 or more replace the
        // defaults.
        int min = a.getInt(R.styleable.CROverallProgressBar_overall_min_current, -1);
        int max = a.getInt(R.styleable.CROverallProgressBar_overall_max_current, -1);
        if (min > -1 || max > -1) {
            if (min > -1) {
                mCurrentMinProgress = min;
            } 
            
            if (max > -1) {
                mCurrentMaxProgress = max;
            }
        } 

        min = a.getInt(R.styleable.CROverallProgressBar_overall_min, -1);
        max = a.getInt(R.styleable.CROverallProgressBar_overall_max, -1);
        if (min > -1 || max > -1) {
            if (min > -1) {
                mMinProgress = min;
            }
            
            if (max > -1) {
                mMaxProgress = max;
            }
        }

        // 2 selects the circle pointer; see mPointerType.
        mPointerType = a.getInteger(R.styleable.CROverallProgressBar_overall_pointer_type, 1);
        mPointerShapeRadius = a.getDimensionPixelSize(R.styleable.CROverallProgressBar_overall_shape_pointer_radius, 0);
        mPointerShapePadding = a.getDimensionPixelSize(R.styleable.CROverallProgressBar_overall_shape_pointer_padding,
                getResources().getDimensionPixelSize(R.dimen.overall_progress_bar_shape_pointer_padding));

        a.recycle();

        // Setup paint componets
        initPaints();
    }

    /**
     * Called from init and again from each updateSelf, so colours and sizes changed through
     * setters or tinting are reapplied from the fields.
     */
    private void initPaints() {
        mProgressTextPaint = new Paint();
        mProgressTextPaint.setColor(mProgressTextColor);
        mProgressTextPaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mProgressTypefacePath));
        mProgressTextPaint.setTextSize(mProgressTextSize);
        mProgressTextPaint.setTextAlign(Paint.Align.CENTER);
        mProgressTextPaint.setAntiAlias(true);

        mPointerTextPaint = new Paint();
        mPointerTextPaint.setColor(mPointerTextColor);
        mPointerTextPaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mPointerTextTypefacePath));
        mPointerTextPaint.setTextSize(mPointerTextSize);
        mPointerTextPaint.setTextAlign(Paint.Align.CENTER);
        mPointerTextPaint.setAntiAlias(true);

        // Compute text related values
        computeTextOffsets();

        //Setup current progress paints
        mCurrentProgressLinePaint = new Paint();
        mCurrentProgressLinePaint.setColor(mCurrentProgressLineColor);
        // The line is at least as thick as the current range in pixels. For example, 400 px usable
        // width with a 40 px selection offset gives a 320 px scale, so 65..75 spans 248..280 and
        // the stroke is at least 32 px.
        mCurrentProgressLinePaint.setStrokeWidth(Math.max(mCurrentProgressLineSize,
                getCurrentProgressRight() - getCurrentProgressLeft()));
        mCurrentProgressLinePaint.setAntiAlias(true);

        // The circle pointer starts in the current-line colour and is recoloured only by tinting.
        mPointerShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerShapePaint.setColor(mCurrentProgressLineColor);
        mPointerShapePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Maps the draw order to elements: 0 background, 1 min label, 2 progress, 3 max label, 4
     * pointer.
     */
    private void drawByOrder(int position, Canvas canvas, float factor) {
        switch (position) {
            case 0:
                drawBackground(canvas, factor);
                break;
            case 1:
                drawText(canvas, 0, factor);
                break;
            case 2:
                drawProgress(canvas, factor);
                break;
            case 3:
                drawText(canvas, 1, factor);
                break;
            case 4:
                if (mPointerType != 2) {
                    drawDrawablePointer(canvas, factor);
                } else {
                    drawCirclePointer(canvas, factor);
                }
                break;
        }

        // A full factor marks the element done, so onDraw moves on to the next one.
        if (factor >= 1) {
            mAnimationStates[position] = true;
        }
    }

    private void drawBackground(Canvas canvas, float factor) {
        // The right edge grows with the factor: with a 400 px width, no right padding and factor
        // 0.5, it is at 200. The top starts below the pointer area.
        mBackgroundDrawable.setBounds(
                getPaddingLeft(),
                mTopOffset,
                (int) ((getWidth() - getPaddingRight()) * factor),
                (getHeight() - getPaddingBottom()));
        mBackgroundDrawable.draw(canvas);
    }

    private void drawProgress(Canvas canvas, float factor) {
        // The segment starts at the min score's position and its width grows with the factor
        // toward the max score.
        mProgressDrawable.setBounds(
                getPaddingLeft() + leftSelectionOffset(),
                mTopOffset,
                leftSelectionOffset() + (int) (progressWidth() * factor),
                (getHeight() - getPaddingBottom()));
        mProgressDrawable.draw(canvas);
    }

    private void drawText(Canvas canvas, int position, float factor) {
        if (!mDisplayMinMaxProgressValues) {
            return;
        }

        // Labels fade in with the factor.
        mProgressTextPaint.setAlpha((int) (factor * 255));
        // Centres the label vertically in the bar area below mTopOffset.
        int yPos = ((getHeight() - mTopOffset) / 2) + mProgressTextTopOffset + mTopOffset;
        int xPos;
        switch (position) {
            case 0:
                // Centres the min label in a slot of mProgressTextOffset pixels just left of where
                // the segment starts.
                xPos = leftSelectionOffset() - mProgressTextOffset / 2;
                canvas.drawText(String.valueOf(mMinProgress),
                        xPos,
                        yPos,
                        mProgressTextPaint);
                break;
            case 1:
                mProgressTextPaint.setTextAlign(Paint.Align.CENTER);
                // rightSelectionOffset is measured from the right edge, so this centres the max
                // label in a slot just right of where the segment ends.
                xPos = getWidthWithPadding() - rightSelectionOffset() + mProgressTextOffset / 2;
                canvas.drawText(String.valueOf(mMaxProgress),
                        xPos,
                        yPos,
                        mProgressTextPaint);
                break;
        }
    }

    /**
     * Draws the pointer drawable centred over the current value, its label, and the vertical
     * current-value line, all fading in with the factor.
     */
    private void drawDrawablePointer(Canvas canvas, float factor) {
        if (!mShowPointer) {
            return;
        }

        int pointerLeft = pointerCenterX() - getActualPointerDrawable().getMinimumWidth() / 2;
        int alphaVal = (int) (factor * 255);
        int textXPoint = pointerLeft + (getActualPointerDrawable().getMinimumWidth() / 2);
        // The label baseline sits at half the scaled base pointer width plus half the text height.
        int textYPoint = ((int) (mPointerDrawable.getMinimumWidth() * mPointerScaleFactor) / 2 + mPointerTextTopOffset);

        Drawable pointerDrawable = getActualPointerDrawable();
        pointerDrawable.setAlpha(alphaVal);

        mPointerTextPaint.setAlpha(alphaVal);
        mCurrentProgressLinePaint.setAlpha(alphaVal);

        // The pointer's top is at the top padding and its bottom at the drawable's minimum height.
        pointerDrawable.setBounds(pointerLeft, getPaddingTop(),
                pointerLeft + getActualPointerDrawable().getMinimumWidth(),
                getActualPointerDrawable().getMinimumHeight());

        // In the layout editor, outlines the scaled pointer bounds in blue.
        if (isInEditMode() && mScalePointer) {
            Paint pt = new Paint();
            pt.setColor(Color.BLUE);
            pt.setStyle(Paint.Style.STROKE);
            canvas.drawRect(pointerLeft,
                    getPaddingTop(),
                    pointerLeft + getActualPointerDrawable().getMinimumWidth(),
                    getActualPointerDrawable().getMinimumHeight(),
                    pt);
        }

        //Check for permanent tint first and then a possible range color.
        int tintColor = mPointerPermanentTintColor;
        // Range colours override the permanent tint when a range matches. For bounds [40, 70, 100]
        // and a current max of 75, the loop stops at i = 2 because 70 < 75 ≤ 100, and picks the
        // third colour. A value above every bound keeps the permanent tint.
        if (mEnablePointerColorByRange
                && mPointerRangeColors != null
                && mPointerRangeColors.length != 0
                && mPointerRangeValues != null
                && mPointerRangeValues.length != 0) {
            for (int i = 0; i < mPointerRangeValues.length; i++) {
                int previousRange = i == 0 ? 0 : mPointerRangeValues[i - 1];
                int currentRange = mPointerRangeValues[i];
                // A current max of 0 fits no (previous, current] range that starts at 0, so it
                // takes the first colour.
                if (mCurrentMaxProgress == 0) {
                    tintColor = mPointerRangeColors[0];
                } else if (mCurrentMaxProgress > previousRange && mCurrentMaxProgress <= currentRange) {
                    // A matching range with no colour gives 0, which skips tinting entirely,
                    // including the permanent tint.
                    if (i >= mPointerRangeColors.length) {
                        tintColor = 0;
                    } else {
                        tintColor = mPointerRangeColors[i];
                    }
                    break;
                }
            }
        }

        if (tintColor != 0) {
            // mutate keeps the tint from reaching other users of the same drawable resource.
            pointerDrawable.mutate();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                pointerDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            } else {
                DrawableCompat.setTint(pointerDrawable, tintColor);
            }

            // The line keeps this colour until initPaints rebuilds its paint.
            mCurrentProgressLinePaint.setColor(tintColor);
        }

        pointerDrawable.draw(canvas);

        //Draw pointer text
        canvas.drawText(getCurrentProgressText(), textXPoint, textYPoint, mPointerTextPaint);

        //Draw current progress line
        canvas.drawLine(pointerCenterX(),
                mTopOffset,
                pointerCenterX(),
                getHeight() - getPaddingBottom(),
                mCurrentProgressLinePaint);
    }

    /**
     * Same as drawDrawablePointer, but with a filled circle of mPointerShapeRadius that is not
     * scaled.
     */
    private void drawCirclePointer(Canvas canvas, float factor) {
        if (!mShowPointer) {
            return;
        }

        float xPos = pointerCenterX();
        // The circle centre sits one radius down, multiplied by the scale factor.
        float yPos = mPointerShapeRadius * mPointerScaleFactor;
        float textYPoint = yPos + mPointerTextTopOffset;
        int alphaVal = (int) (factor * 255);

        mPointerTextPaint.setAlpha(alphaVal);
        mCurrentProgressLinePaint.setAlpha(alphaVal);
        mPointerShapePaint.setAlpha(alphaVal);

        if (isInEditMode() && mScalePointer) {
            Paint pt = new Paint();
            pt.setColor(Color.BLUE);
            pt.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(xPos,
                    yPos,
                    mPointerShapeRadius,
                    pt);
        }

        //Check for permanent tint first and then a possible range color.
        int tintColor = mPointerPermanentTintColor;
        if (mEnablePointerColorByRange
                && mPointerRangeColors != null
                && mPointerRangeColors.length != 0
                && mPointerRangeValues != null
                && mPointerRangeValues.length != 0) {
            for (int i = 0; i < mPointerRangeValues.length; i++) {
                int previousRange = i == 0 ? 0 : mPointerRangeValues[i - 1];
                int currentRange = mPointerRangeValues[i];
                if (mCurrentMaxProgress == 0) {
                    tintColor = mPointerRangeColors[0];
                } else if (mCurrentMaxProgress > previousRange && mCurrentMaxProgress <= currentRange) {
                    if (i >= mPointerRangeColors.length) {
                        tintColor = 0;
                    } else {
                        tintColor = mPointerRangeColors[i];
                    }
                    break;
                }
            }
        }

        if (tintColor != 0) {
            // Both paints keep the tint until initPaints rebuilds them.
            mPointerShapePaint.setColor(tintColor);
            mCurrentProgressLinePaint.setColor(tintColor);
        }

        canvas.drawCircle(xPos, yPos,
                mPointerShapeRadius,
                mPointerShapePaint);

        canvas.drawText(getCurrentProgressText(), xPos, textYPoint, mPointerTextPaint);

        //Draw current progress line
        canvas.drawLine(pointerCenterX(),
                mTopOffset,
                pointerCenterX(),
                getHeight() - getPaddingBottom(),
                mCurrentProgressLinePaint);
    }

    /**
     * The min/max label slot is sized for the text of mMax, the widest label.
     */
    private void computeTextOffsets() {
        //Compute horizontal progress text offset
        Rect textCharacterBounds = new Rect();
        mProgressTextPaint.getTextBounds(String.valueOf((int) mMax), 0, String.valueOf((int) mMax).length(), textCharacterBounds);

        // For example, 8 px padding and "100" measuring 30 px give a 46 px slot.
        mProgressTextOffset = mProgressTextPadding * 2 + textCharacterBounds.right;
        // Text bounds have a negative top above the baseline, so half of the absolute sum is about
        // half the glyph height.
        mProgressTextTopOffset = Math.abs(textCharacterBounds.top + textCharacterBounds.bottom) / 2;

        //Compute pointer text offset
        mPointerTextPaint.getTextBounds(getCurrentProgressText(), 0, getCurrentProgressText().length(), textCharacterBounds);
        mPointerTextTopOffset = Math.abs(textCharacterBounds.top + textCharacterBounds.bottom) / 2;
    }

    /**
     * For example, a 40 px offset, a 320 px scale and min 50 give 40 + 160 = 200 px from the
     * content's left edge.
     */
    private int leftSelectionOffset() {
        return getCurrentSelectionOffset() + (int) (selectionWidth() * (mMinProgress / mMax));
    }

    /**
     * Distance from the right content edge to the max position: with a 400 px width and max 82,
     * 400 - 40 - 262 = 98.
     */
    private int rightSelectionOffset() {
        return getWidthWithPadding() - getCurrentSelectionOffset() - (int) (selectionWidth() * (mMaxProgress / mMax));
    }

    private int pointerCenterX() {
        // The midpoint is integer-divided before scaling, so 65 and 76 give 70; with the example
        // above, 70 maps to 40 + 224 = 264.
        return getCurrentSelectionOffset() + (int) (selectionWidth() * ((mCurrentMinProgress + mCurrentMaxProgress) / 2 / mMax));
    }

    /**
     * Pixel width from the min to the max position; with the examples above, 400 - 200 - 98 = 102.
     */
    private int progressWidth() {
        return getWidthWithPadding() - leftSelectionOffset() - rightSelectionOffset();
    }

    private int getCurrentProgressLeft() {
        return Math.abs(getCurrentSelectionOffset() + (int) (selectionWidth() * (mCurrentMinProgress / mMax)));
    }

    private int getCurrentProgressRight() {
        return Math.abs(getCurrentSelectionOffset() + (int) (selectionWidth() * (mCurrentMaxProgress / mMax)));
    }

    /**
     * Gives "70" for a single value or "65-75" for a range.
     */
    private String getCurrentProgressText() {
        if (mCurrentMinProgress == mCurrentMaxProgress) {
            return String.valueOf(mCurrentMinProgress);
        } else {
            return String.format("%d-%d", mCurrentMinProgress, mCurrentMaxProgress);
        }
    }

    private int getCurrentPointerOffset() {
        return Math.max(mThreeDigitsPointerOffset, Math.max(mPointerOffset, mRangePointerOffset));
    }

    /**
     * A single value of 100 or more takes the three-digit drawable, other single values take the
     * plain one, and any range takes the range drawable.
     */
    private Drawable getPointerDrawable() {
        if (mCurrentMinProgress == mCurrentMaxProgress) {
            return mCurrentMaxProgress >= 100 ? mThreeDigitsPointerDrawable : mPointerDrawable;
        } else {
            return mRangePointerDrawable;
        }
    }

    private Drawable getActualPointerDrawable() {
        if (mScalePointer) {
            return getScaledPointerDrawable();
        } else {
            return getPointerDrawable();
        }
    }

    /**
     * Scales the pointer so its width fits the label text plus mScalePadding. With 40 px of text,
     * 10 px of padding and a 100 px drawable, the factor is 0.5 and a 100×80 drawable becomes
     * 50×40. The cast requires the chosen pointer drawable to be a BitmapDrawable.
     */
    private Drawable getScaledPointerDrawable() {
        if (mScaledDrawable == null) {
            mScaledDrawable = getPointerDrawable();
            mScaledDrawable.mutate();

            //Alter scale values
            Rect textCharacterBounds = new Rect();
            mPointerTextPaint.getTextBounds(getPointerText(), 0, getPointerText().length(), textCharacterBounds);

            int textWidth = Math.abs(textCharacterBounds.left + textCharacterBounds.right) + mScalePadding;
            mPointerScaleFactor = (float) textWidth / (float) getPointerDrawable().getMinimumWidth();

            int width = (int) (mScaledDrawable.getMinimumWidth() * mPointerScaleFactor);
            int height = (int) (mScaledDrawable.getMinimumHeight() * mPointerScaleFactor);

            mScaledDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) mScaledDrawable).getBitmap(), width, height, true));
        }

        return mScaledDrawable;
    }

    private void resetPointerScaling() {
        mScaledDrawable = null;
        mPointerScaleFactor = 1.0f;
    }

    /**
     * Width left for the 0..mMax scale after reserving the selection offset on both sides.
     */
    private int selectionWidth() {
        return getWidthWithPadding() - getCurrentSelectionOffset() * 2;
    }

    /**
     * Reserves the wider of the label slot and the pointer half-width when labels show; otherwise
     * only the pointer half-width.
     */
    private int getCurrentSelectionOffset() {
        if (mDisplayMinMaxProgressValues) {
            return Math.max(mProgressTextOffset, getCurrentPointerOffset());
        } else {
            return getCurrentPointerOffset();
        }
    }

    private int getWidthWithPadding() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * The scaled pointer must be reset before initPaints, because the paint setup reads the
     * current values and offsets again.
     */
    private void updateSelf() {
        resetPointerScaling();
        initPaints();
        postInvalidate();
    }

    /**
     * Only sets the flag; the change shows on the next draw.
     */
    public void setShowPointer(boolean showPointer) {
        mShowPointer = showPointer;
    }

    public boolean getShowPointer() {
        return mShowPointer;
    }
}
