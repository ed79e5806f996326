package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;

public class CarsTextPagerIndicator extends View implements VelocityViewPager.OnPageChangeListener {
    /** Drawable used to draw background for indicator text*/
    private Drawable mIndicatorTextBackground;

    /** Indicator text backgound drawable ID*/
    private int mIndicatorTextBackgroundID = R.drawable.slideshow_overlay;

    /** Paint object used to draw indicator text*/
    private Paint mIndicatorTextPaint;

    /** Indicator text size*/
    private int mIndicatorTextSize = getResources().getDimensionPixelSize(R.dimen.cars_carousel_indicator_text_size);

    /** Indicator text color*/
    private int mIndicatorTextColor = getResources().getColor(R.color.cars_carousel_indicator_text);

    /** Indicator text typeface*/
    private String mIndicatorTextTypeFacePath = getResources().getString(R.string.path_typeface_roboto_light);

    /** Current viewpager position*/
    private int mCurrentPosition = 0;

    /** Page count of the view pager */
    private int mPageCount = 10;

    /** ViewPager to attach indicator to*/
    private VelocityViewPager mViewPager;

    /** Rect surrounding the text drawn on Canvas */
    private Rect mIndicatorTextBounds = new Rect();

    /** Indicator text vertival offset*/
    private int mIndicatorTextTopOffset;

    /** Indicator text manual padding top*/
    private int mIndicatorTextPaddingTop = 0;

    /** Format of indicator text*/
    private String mIndicatorTextFormat = "%s/%s";

    //region Fields related to handling touch events

    /** Touch slop to determine is that drag or not **/
    private int mTouchSlop;

    /** Variable keeping track of the current active pointer id */
    private int mActivePointerId;

    /** Variable keeping the last x position of the active pointer */
    private float mLastMotionX;

    /** Whether the user is currently dragging the pager through this indicator */
    private boolean mIsDragging;

    /** External {@link VelocityViewPager.OnPageChangeListener} listener that page change events are forwarded to */
    private VelocityViewPager.OnPageChangeListener mPageListener;
    //endregion

    //region Local DataSetObserver used to control situation when ViewPager Adapter was invalidated while had no time to change position of selected item

    /**
     * Local DataSetObserver used to control situation when ViewPager Adapter
     * was invalidated while had no time to change position of selected item
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        // Adapter changes only redraw; the count is re-read in onDraw.
        @Override
        public void onInvalidated() {
            super.onInvalidated();

            postInvalidate();
        }

        @Override
        public void onChanged() {
            super.onChanged();

            postInvalidate();
        }
    };

    //endregion

    public CarsTextPagerIndicator(Context context) {
        this(context, null);
    }

    public CarsTextPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarsTextPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop, which is larger than the normal touch slop, decides when a move counts
        // as a drag.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Initializing indicator view by setting fields and paint params
     * @param attrs custom attributes set
     * @param defStyle def style
     */
    private void init(AttributeSet attrs, int defStyle){
        final TypedArray

                array = this.getContext().obtainStyledAttributes(attrs, R.styleable.CarsTextPagerIndicator, defStyle, 0);

        // Unset attributes keep the field defaults.
        mIndicatorTextBackgroundID = array.getResourceId(R.styleable.CarsTextPagerIndicator_ctpi_text_background, mIndicatorTextBackgroundID);
        mIndicatorTextSize = array.getDimensionPixelSize(R.styleable.CarsTextPagerIndicator_ctpi_text_size, mIndicatorTextSize);
        mIndicatorTextColor = array.getColor(R.styleable.CarsTextPagerIndicator_ctpi_text_color, mIndicatorTextColor);

        String indicatorTextTypeFacePath = array.getString(R.styleable.CarsTextPagerIndicator_ctpi_typeface);
        mIndicatorTextTypeFacePath = indicatorTextTypeFacePath != null ? indicatorTextTypeFacePath : mIndicatorTextTypeFacePath;

        mIndicatorTextPaddingTop = array.getDimensionPixelSize(R.styleable.CarsTextPagerIndicator_ctpi_text_padding_top, mIndicatorTextPaddingTop);
        String indicatiorTextFormat = array.getString(R.styleable.CarsTextPagerIndicator_ctpi_text_format);
        // The format receives two ints, the one-based position and the total, e.g. "%s/%s" gives
        // "3/10".
        mIndicatorTextFormat = indicatiorTextFormat != null ? indicatiorTextFormat : mIndicatorTextFormat;

        array.recycle();

        preparePaint();
    }

    /**
     * Prepare {@link Paint} object used to draw indicator
     */
    private void preparePaint(){
        mIndicatorTextPaint = new Paint();
        mIndicatorTextPaint.setColor(mIndicatorTextColor);
        mIndicatorTextPaint.setTypeface(CarTypefaces.getTypefaceByAssetsPath(getContext(), mIndicatorTextTypeFacePath));
        mIndicatorTextPaint.setTextSize(mIndicatorTextSize);
        mIndicatorTextPaint.setTextAlign(Paint.Align.LEFT);
        mIndicatorTextPaint.setAntiAlias(true);

        computeTextOffset();
    }

    /**
     * Computing text bounds and the vertical offset that centers the text
     */
    private void computeTextOffset(){
        String text = String.format(mIndicatorTextFormat, mCurrentPosition + 1, mPageCount);

        mIndicatorTextPaint.getTextBounds(
                text,
                0,
                text.length(),
                mIndicatorTextBounds
        );

        // Bounds top is negative above the baseline, so half of top + bottom is the shift that
        // centers the glyphs on the background's center line.
        mIndicatorTextTopOffset = Math.abs(mIndicatorTextBounds.top + mIndicatorTextBounds.bottom) / 2;
    }

    /**
     * Loading the indicator background drawable
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The drawable is only loaded here, so onMeasure or onDraw before attachment would find it
        // null.
        mIndicatorTextBackground = getResources().getDrawable(mIndicatorTextBackgroundID);
    }

    /**
     * Draws the indicator background and the position text
     * @param canvas draw canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!isInEditMode()) {
            if (mViewPager == null) {
                return;
            }

            // The total is refreshed from the adapter on every draw.
            mPageCount = mViewPager.getAdapter().getCount();
            if (mPageCount == 0) {
                return;
            }

            // If the adapter shrank below the current position, the view moves to the last page and
            // waits for the next draw.
            if (mCurrentPosition >= mPageCount) {
                setCurrentItem(mPageCount - 1);
                return;
            }

            computeTextOffset();
        }

        drawIndicatorBackground(canvas);
        drawIndicatorText(canvas);
    }

    /**
     * Set bounds to indicator background and draw it
     * @param canvas draw canvas
     */
    private void drawIndicatorBackground(Canvas canvas){
        mIndicatorTextBackground.setBounds(
                getWidth()/2 - mIndicatorTextBackground.getMinimumWidth()/2,
                getPaddingTop(),
                getWidth()/2 + mIndicatorTextBackground.getMinimumWidth()/2,
                getPaddingTop() + mIndicatorTextBackground.getMinimumHeight()
        );
        mIndicatorTextBackground.draw(canvas);
    }

    /**
     * Draw indicaor text on canvas
     * @param canvas draw canvas
     */
    private void drawIndicatorText(Canvas canvas){
        // Centers the text horizontally using its measured bounds, since the paint is
        // left-aligned.
        int x = getWidth()/2 - mIndicatorTextBounds.right/2 - mIndicatorTextBounds.left/2;

        canvas.drawText(
                String.format(mIndicatorTextFormat, mCurrentPosition + 1, mPageCount),
                x,
                mIndicatorTextBackground.getBounds().centerY() + mIndicatorTextTopOffset + mIndicatorTextPaddingTop,
                mIndicatorTextPaint
        );
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthResult = 0;
        int heightResult = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            widthResult = width;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthResult = Math.min(width, mIndicatorTextBackground.getMinimumWidth() + getPaddingLeft() + getPaddingRight());
        } else {
            widthResult = mIndicatorTextBackground.getMinimumWidth() + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightResult = height;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightResult = Math.min(height, mIndicatorTextBackground.getMinimumHeight() + getPaddingTop() + getPaddingBottom());
        } else {
            heightResult = mIndicatorTextBackground.getMinimumHeight() + getPaddingTop() + getPaddingBottom();
        }

        //MUST CALL THIS
        setMeasuredDimension(widthResult, heightResult);

    }

    public void setViewPager(VelocityViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the old pager and adapter so it stops sending events to this
            // indicator.
            mViewPager.setOnPageChangeListener(null);
            mViewPager.getAdapter().unregisterDataSetObserver(mDataSetObserver);
        }
        mViewPager = view;
        // A null view throws here; the adapter must already be set on the pager before binding.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.getAdapter().registerDataSetObserver(mDataSetObserver);

        postInvalidate();
    }

    public void setViewPager(VelocityViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (mViewPager != null){
            mViewPager.setCurrentItem(item);
            // Position is stored directly, without waiting for the page callback, so the text
            // updates right away.
            mCurrentPosition = item;

            postInvalidate();
        }
    }

    public void setOnPageChangeListener(VelocityViewPager.OnPageChangeListener listener) {
        mPageListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (super.onTouchEvent(event)) {
            return true;
        }
        if ((mViewPager == null) || (mViewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        final int action = event.getAction() & MotionEventCompat.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                mLastMotionX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
                final float x = MotionEventCompat.getX(event, activePointerIndex);
                final float deltaX = x - mLastMotionX;

                if (!mIsDragging) {
                    // Dragging starts only after the pointer passes the slop, so small jitters
                    // stay taps.
                    if (Math.abs(deltaX) > mTouchSlop) {
                        mIsDragging = true;
                    }
                }

                if (mIsDragging) {
                    mLastMotionX = x;
                    // Moves are forwarded as a fake drag of the pager, started lazily on the first
                    // move past the slop.
                    if (mViewPager.isFakeDragging() || mViewPager.beginFakeDrag()) {
                        mViewPager.fakeDragBy(deltaX);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!mIsDragging) {
                    final int count = mViewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    // A tap in the outer third on either side, more than a sixth of the width from
                    // the center, moves one page. The range check keeps it within 0..count-1. A
                    // cancel consumes the tap without changing the page.
                    if ((mCurrentPosition > 0) && (event.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            mViewPager.setCurrentItem(mCurrentPosition - 1);
                        }
                        return true;
                    } else if ((mCurrentPosition < count - 1) && (event.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            mViewPager.setCurrentItem(mCurrentPosition + 1);
                        }
                        return true;
                    }
                }

                mIsDragging = false;
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                // Ends any fake drag so the pager settles on a page.
                if (mViewPager.isFakeDragging()) {
                    mViewPager.endFakeDrag();
                }
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN:
                final int index = MotionEventCompat.getActionIndex(event);
                mLastMotionX = MotionEventCompat.getX(event, index);
                mActivePointerId = MotionEventCompat.getPointerId(event, index);
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                if (pointerId == mActivePointerId) {
                    // When the active pointer lifts, tracking moves to another remaining pointer,
                    // index 0 or 1, so the drag continues without a jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                mLastMotionX = MotionEventCompat.getX(event,
                        MotionEventCompat.findPointerIndex(event, mActivePointerId));
                break;
        }

        return true;

    }

    public void notifyDataSetChanged(){
        this.postInvalidate();
    }

    //region OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll the label switches once the offset passes the halfway point, in either
        // direction.
        if (position < mCurrentPosition){
            if (positionOffset <= .5f){
                mCurrentPosition = position;
                postInvalidate();
            }
        }
        else{
            if (positionOffset >= .5){
                mCurrentPosition = position + 1;
                postInvalidate();
            }
        }

        if (mPageListener != null) {
            mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        postInvalidate();

        if (mPageListener != null) {
            mPageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageListener != null) {
            mPageListener.onPageScrollStateChanged(state);
        }
    }
    //endregion

    public String getDiplayingText(){
        return String.format(
            mIndicatorTextFormat, mCurrentPosition + 1, mPageCount
        );
    }
}
