package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Locale;

import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;

/**
 * {@link CarsRoundProgressBar} is used to draw a round progress bar with inside circle(ring) and text. Methods {@link #setText(String)}
 * and {@link #setProgress(int)} are used to change inside text and value according to some conditions.
 * Use {@link #setDrawInsideValueAsPercentage(boolean)} to make progress bar inside text to be always
 * in percentage format.
 */
public class CarsRoundProgressBar extends View {
    /**
     * An interface that allows to register to the callback that is fired after progress interpolation
     */
    public interface UpdateProgressListener {
        /**
         * This is called when drawing of the progress set by {@link CarsRoundProgressBar#setProgress(int)} is finished
         * @param currentProgress current progress   {@link CarsRoundProgressBar#setProgress(int)}
         */
        void updateFinished(int currentProgress);
    }

    /** Default progress bar background color */
    private int mProgressBGColor;

    /** Default progress bar foreground color */
    private int mProgressColor;

    /** Default progress bar inside background color */
    private int mInsideBGColor;

    /** Default progress bar text color */
    private int mTextColor;

    /** Default progress bar text size */
    private int mTextSize;

    /** Progress bar stroke width */
    private int mProgressStrokeWidth;

    /** Progress bar background stroke width */
    private int mProgressBGStrokeWidth;

    /** <code>Paint</code> object for progress*/
    private Paint mProgressPaint;

    /** <code>Paint</code> object for background of progress*/
    private Paint mProgressBGPaint;

    /** <code>Paint</code> object for the area inside the circle*/
    private Paint mInsideBGPaint;

    /** <code>Paint</code> object for the text progress bar*/
    private Paint mTextPaint;

    /** Start angle to draw progress (0 - 360) */
    private int mStartAngle;

    /** Default vertical offset for the text */
    private int mTextTopOffset;

    /** Default text top margin */
    private int mTextTopMargin;

    /** Default text horizontal padding */
    private int mTextPadding;

    /** Typeface path to draw text*/
    private String mTextTypefacePath;

    /** Progress text to draw*/
    private String mText;

    /** Integer for current progress*/
    private int mCurrentProgressToDraw;

    /** Integer to keep previous progress*/
    private int mPreviousProgress;

    /** Progress to draw*/
    private int mProgress;

    /** Max progress to draw*/
    private int mMaxProgress;

    /** Default padding between stroke and progress bar*/
    private int mInsidePadding;

    /** Outer circle rect*/
    private RectF mProgressRectF;

    /** Inside circle rect*/
    private RectF mInsideBGRectF;

    /** <code>Interpolator</code> object for progress*/
    private Interpolator mProgressInterpolator;

    /** Animation duration*/
    private int mAnimationDuration;

    /** Duration of the step. Will change the speed of animation */
    private int mAnimationStep;

    /** Elapsed animation time */
    private int mAnimationElapsedTime;

    /** Width of text displayed to user */
    private int mDesiredTextWidth;

    /** Flag that indicates if we should display progress value in form: value%*/
    private boolean mDrawInsideValueAsPercentage;

    /** Instance of {@link UpdateProgressListener} to use */
    private UpdateProgressListener mUpdateProgressListener;

    /** Round progress bar inner postDelayed handler */
    private Handler mHandler;

    /** Round progress bar inner progress draw runnable */
    private Runnable mProgressDrawRunnable;

    //region Constructors
    public CarsRoundProgressBar(Context context) {
        this(context, null);
    }

    public CarsRoundProgressBar(Context context, AttributeSet attrs ) {
        this(context, attrs, 0);
    }

    public CarsRoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mProgressBGColor = Color.parseColor( "#979797");
        mProgressColor = Color.parseColor( "#ffffff");
        mInsideBGColor = Color.parseColor( "#ffffff");
        mTextColor = Color.parseColor( "#000000");
        mInsidePadding = 0;
        mTextPadding = 0;
        mTextTypefacePath = getResources().getString(R.string.path_typeface_roboto_regular);

        mText = "96/180";
        mCurrentProgressToDraw = 0;
        mPreviousProgress = 0;
        mProgress = 30;
        mMaxProgress = 100;

        mProgressRectF = new RectF();
        mInsideBGRectF = new RectF();

        mProgressInterpolator = new LinearInterpolator();
        mAnimationDuration = 150;
        mAnimationStep = 10;
        mAnimationElapsedTime = 0;
        mDrawInsideValueAsPercentage = false;

        mHandler = new Handler();
        mProgressDrawRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick advances the animation clock by one step; clamping to the duration
                // makes the interpolation reach exactly 1, which stops the repost loop in draw and
                // fires the listener.
                mAnimationElapsedTime += mAnimationStep;
                if (mAnimationElapsedTime > mAnimationDuration){
                    mAnimationElapsedTime = mAnimationDuration;
                }
                invalidate();
            }
        };

        // Defaults above must be set before init, because init reads each styled attribute with
        // the current field as its fallback.
        init(attrs, defStyle);
    }
    //endregion

    /**
     * Initialize drawing objects and parameters
     * @param attrs attributes set
     * @param defStyle default style
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray

                array = getContext().obtainStyledAttributes(attrs, R.styleable.CarsRoundProgressBar, defStyle, 0);

        mProgressBGColor = array.getColor(R.styleable.CarsRoundProgressBar_crpb_progress_bg_color, mProgressBGColor);
        mProgressColor = array.getColor(R.styleable.CarsRoundProgressBar_crpb_progress_color, mProgressColor);
        mInsideBGColor = array.getColor(R.styleable.CarsRoundProgressBar_crpb_inside_bg_color, mInsideBGColor);
        mTextColor = array.getColor(R.styleable.CarsRoundProgressBar_crpb_text_color, mTextColor);
        mInsidePadding = array.getDimensionPixelSize(R.styleable.CarsRoundProgressBar_crpb_inside_padding, 0);
        mTextPadding = array.getDimensionPixelSize(R.styleable.CarsRoundProgressBar_crpb_text_padding, 0);

        String textTypefacePath = array.getString(R.styleable.CarsRoundProgressBar_crpb_text_typeface);
        // A missing or empty typeface attribute keeps the Roboto path read from resources in the
        // constructor.
        mTextTypefacePath = (textTypefacePath == null || textTypefacePath.isEmpty()) ? mTextTypefacePath : textTypefacePath;

        String text = array.getString(R.styleable.CarsRoundProgressBar_crpb_text);
        mText = (text == null || text.isEmpty()) ? mText : text;

        mProgress = array.getInt(R.styleable.CarsRoundProgressBar_crpb_progress, mProgress);
        mMaxProgress = array.getInt(R.styleable.CarsRoundProgressBar_crpb_max_progress, mMaxProgress);
        mTextSize = array.getDimensionPixelSize(R.styleable.CarsRoundProgressBar_crpb_text_size,
                getResources().getDimensionPixelSize(R.dimen.vr_progress_text_size));
        mProgressBGStrokeWidth = array.getDimensionPixelSize(R.styleable.CarsRoundProgressBar_crpb_progress_bg_stroke_width,
                getResources().getDimensionPixelSize(R.dimen.vr_progress_bg_stroke_width));
        mProgressStrokeWidth = array.getDimensionPixelSize(R.styleable.CarsRoundProgressBar_crpb_progress_stroke_width,
                getResources().getDimensionPixelSize(R.dimen.vr_progress_stroke_width));
        // The start angle is clamped to 0..360 degrees; 270 starts the arc at the top of the
        // circle.
        mStartAngle = array.getInt(R.styleable.CarsRoundProgressBar_crpb_start_angle, 270);
        mStartAngle = mStartAngle > 360 ? 360 : (mStartAngle < 0 ? 0 : mStartAngle);
        mTextTopMargin = array.getDimensionPixelSize(R.styleable.CarsRoundProgressBar_crpb_text_top_margin, 0);

        // The TypedArray must be recycled after the last read and before any other use of it.
        array.recycle();
        // Paints are built after all attributes are read, so they pick up the styled colors,
        // widths and text size.
        initPaints();
    }

    /**
     * Initialize paint objects that will be used in drawing process
     */
    private void initPaints() {
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mProgressStrokeWidth);

        mProgressBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressBGPaint.setColor(mProgressBGColor);
        mProgressBGPaint.setStyle(Paint.Style.STROKE);
        mProgressBGPaint.setStrokeWidth(mProgressBGStrokeWidth);

        mInsideBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInsideBGPaint.setColor(mInsideBGColor);
        mInsideBGPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mTextTypefacePath));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * <b>This method is not designed to use from out source</b>
     * Draw parent object, progress, inside circle and text
     * @param canvas draw canvas
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Interpolation is read once per frame so the arc, the percentage text and the repost
        // decision all agree.
        float interpolation =  getProgressInterpolation();

        drawProgressBackground(canvas);
        drawProgress(canvas, interpolation);
        // Order matters: the inside fill is drawn over the inner part of the progress ring, then
        // the text over the fill.
        drawInsideBackground(canvas);
        drawInsideText(canvas);

        // While the animation is unfinished, another tick is scheduled after one step, e.g. 150 ms
        // / 10 ms gives about 15 frames. Once it reaches 1, the listener is told on every later
        // draw as well, not just once.
        if (interpolation < 1){
            mHandler.removeCallbacks(mProgressDrawRunnable);
            mHandler.postDelayed(mProgressDrawRunnable, mAnimationStep);
        }
        else if (mUpdateProgressListener != null){
            mUpdateProgressListener.updateFinished(mCurrentProgressToDraw);
        }
    }

    /**
     * Draw progress background
     * @param canvas draw canvas
     */
    private void drawProgressBackground(Canvas canvas) {
        canvas.drawArc(mProgressRectF, mStartAngle, 360, false, mProgressBGPaint);
    }

    /**
     * Return interpolation progress step
     * @return interpolation progres step
     */
    private float getProgressInterpolation() {
        float interpolation =  mProgressInterpolator.getInterpolation((float)mAnimationElapsedTime / mAnimationDuration);

        // In the layout editor the animation is skipped and the final progress is shown at once.
        return isInEditMode() ? 1 : interpolation;
    }

    /**
     * Draw progress
     * @param canvas draw canvas
     * @param interpolation interpolation progress step
     */
    private void drawProgress(Canvas canvas, float interpolation) {
        // Progress moves linearly from the previous value toward the target, e.g. 20 to 80 at
        // interpolation 0.5 gives 50. The int cast truncates toward the previous value.
        mCurrentProgressToDraw = mPreviousProgress + (int)((mProgress - mPreviousProgress)*interpolation);
        // Sweep uses integer math, e.g. 30 * 360 / 100 = 108 degrees. mMaxProgress of 0 would
        // throw a division error.
        canvas.drawArc(mProgressRectF, mStartAngle, mCurrentProgressToDraw * 360 / mMaxProgress, false, mProgressPaint);
    }

    /**
     * Draw progress inside background
     * @param canvas draw canvas
     */
    private void drawInsideBackground(Canvas canvas) {
        canvas.drawArc(mInsideBGRectF, mStartAngle, 360, false, mInsideBGPaint);
    }

    /**
     * Drawing dynamic text inside circle
     * @param canvas draw canvas
     */
    private void drawInsideText(Canvas canvas) {
        if (mDrawInsideValueAsPercentage) {
            // In percentage mode the text is rebuilt each frame from the animated value, replacing
            // any text set by setText. Locale.US keeps the digits ASCII.
            mText = String.format(Locale.US, "%d%%", mCurrentProgressToDraw * 100 / mMaxProgress);
        }
        updateTextPaintForWidth();
        canvas.drawText(mText, Math.round(canvas.getWidth()/2f), Math.round(canvas.getHeight()/2f) + mTextTopOffset, mTextPaint);
    }

    /**
     * Allows to update text for this progress
     * @param text new text to display
     */
    public void setText(String text){
        mText = text;
        postInvalidate();
    }

    /**
     * Allows to animate new progress will be based on current progress value
     * @param newProgress {@link #mProgress} new progress value to set
     */
    public void setProgress(int newProgress){
        // The new animation starts from what is currently on screen, so a call mid-animation
        // continues smoothly instead of jumping back.
        mPreviousProgress = mCurrentProgressToDraw;
        mProgress = newProgress;
        // Resetting the clock restarts the interpolation from 0 on the next draw.
        mAnimationElapsedTime = 0;

        postInvalidate();
    }

    /**
     * Allows to get current progress of this {@link CarsRoundProgressBar}
     * @return current {@link #mProgress} of this {@link CarsRoundProgressBar}
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Allows to animate new progress and set text for this {@link CarsRoundProgressBar}
     * @param newProgress {@link #mProgress} new progress value to set
     * @param text {@link #mText} text to draw in {@link CarsRoundProgressBar} center
     */
    public void updateProgress(int newProgress, String text){
        // Same restart as setProgress, but it also replaces the center text.
        mPreviousProgress = mCurrentProgressToDraw;
        mProgress = newProgress;
        mText = text;
        mAnimationElapsedTime = 0;

        postInvalidate();
    }

    /**
     * Shrinks the text size so the text fits the desired width and computes its vertical offset
     */
    private void updateTextPaintForWidth(){
        if (isInEditMode()) return;

        // Size is reset first so the bounds are measured at the full size, not at a size shrunk by
        // the previous frame.
        mTextPaint.setTextSize(mTextSize);
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
        // Scales the text so its width matches the available width, e.g. size 40, desired 100 px,
        // measured 200 px gives 20. The text is only ever shrunk, never enlarged. An empty text
        // gives a zero width and an infinite size, which the check below skips.
        float newTextSize  = (mTextSize * (float)mDesiredTextWidth / Math.abs(bounds.width()));
        if(newTextSize < mTextSize)
            mTextPaint.setTextSize(newTextSize);

        // Half the text height added to the center baseline centers the glyphs vertically.
        mTextTopOffset = mTextTopMargin + Math.round(Math.abs(bounds.height()) / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredW = MeasureSpec.getSize(widthMeasureSpec);
        int measuredH = MeasureSpec.getSize(heightMeasureSpec);

        // Insetting by half of the wider stroke keeps both rings fully inside the view, since
        // strokes are centered on the arc.
        int max = Math.max(mProgressBGStrokeWidth, mProgressStrokeWidth);

        mProgressRectF.set(
                Math.round(max/2f),
                Math.round(max/2f),
                measuredW - Math.round(max/2f),
                measuredH - Math.round(max/2f)
        );

        // The radius comes from the width only, so the inside circle assumes a square view. The
        // integer division drops half a pixel on odd widths.
        float circleRadius = measuredW/2 - max - mInsidePadding;
        mInsideBGRectF.set(
                Math.round(measuredW/2f - circleRadius),
                Math.round(measuredH/2f - circleRadius),
                Math.round(measuredW/2f + circleRadius),
                Math.round(measuredH/2f + circleRadius)
        );

        // Text may use the inner circle's diameter minus horizontal padding on both sides.
        mDesiredTextWidth = Math.round(circleRadius * 2f - mTextPadding * 2f);
    }

    /**
     * Allows to set {@link org.fenlador.carguide.views.CarsRoundProgressBar.UpdateProgressListener}
     * to callback after new progress drawing finished
     * @param updateProgressListener instance of {@link org.fenlador.carguide.views.CarsRoundProgressBar.UpdateProgressListener}
     */
    public void setUpdateProgressListener(UpdateProgressListener updateProgressListener) {
        mUpdateProgressListener = updateProgressListener;
    }

    /**
     * Allows to remove current {@link org.fenlador.carguide.views.CarsRoundProgressBar.UpdateProgressListener}
     * from this round progress bar
     */
    public void removeUpdateProgressListener() {
        mUpdateProgressListener = null;
    }

    /**
     * Allows to set flag that indicates if we should display progress value in form: value%
     * @param drawInsideValueAsPercentage should draw progress bar text inside value in percentage or not
     */
    public void setDrawInsideValueAsPercentage(boolean drawInsideValueAsPercentage) {
        mDrawInsideValueAsPercentage = drawInsideValueAsPercentage;
    }
}
