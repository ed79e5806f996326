/*
 * A base section fragment that keeps its content hidden until the user scrolls it into view inside
 * an enclosing CarScrollView, then fades in the section header and can also collapse a container
 * view. The scroll view comes from a BaseScrollActivity host or from the nearest CarScrollView
 * ancestor. Registration is tried from onStart and again when the view attaches to a window, until
 * a scroll view is found. The first scroll event from the top measures on-screen rectangles to
 * decide whether the fragment starts hidden. Later events compare the scroll offset against the
 * fragment's top and fire the animations once. A static maximum bottom edge is shared by all
 * instances and cleared by reset().
 */
package org.fenlador.carguide.activities.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseScrollActivity;
import org.fenlador.carguide.views.CarScrollView;

public abstract class AnimatedFragment extends SectionFragment implements CarScrollView.OnScrollListener,
        Animation.AnimationListener, ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * Shared by every instance; it only grows through Math.max in onScroll and onGlobalLayout, and
     * returns to 0 only through reset().
     */
    private static int sMaxHeight;

    private CarScrollView mCarScrollView;
    private View mAnimationContainer;
    private AlphaAnimation mAlphaAnimation;
    private Rect mGlobalR = new Rect();
    private Rect mScrollR = new Rect();
    private int mAnimationDuration = 500;
    private boolean mScrollRegistered = false;
    private boolean mAnimationDone;
    /**
     * Extra distance past the fragment's top that must come into view before the reveal, equal to
     * twice the section header height in pixels; for example, a 48 px header gives 96.
     */
    private int mOffset = (int) (CarBuyerApplication.getContext().getResources().getDimensionPixelSize(
            R.dimen.cars_model_details_section_header_height) * 2f);
    /**
     * Starting height of the collapsing container: 200dp in pixels, so 400 px at density 2.0.
     */
    private int mInitialContainerHeight = (int) (200 * CarBuyerApplication.getContext().getResources().getDisplayMetrics().density);

    @Override
    public void onStart() {
        super.onStart();

        if (!mScrollRegistered && needToAnimate())
            registerScrollListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!mScrollRegistered && needToAnimate()) {
            // If no CarScrollView can be found when registration is first tried, attaching the
            // view to a window tries again.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (!mScrollRegistered) registerScrollListener();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    private void registerScrollListener() {
        // A BaseScrollActivity host supplies the scroll view directly; otherwise the nearest
        // CarScrollView ancestor is used, and if there is none mCarScrollView stays null.
        if (getActivity() instanceof BaseScrollActivity)
            mCarScrollView = ((BaseScrollActivity) getActivity()).getCarScrollView();
        else if (getView() != null) {
            ViewParent parent = getView().getParent();
            while (parent != null)  {
                if (parent instanceof CarScrollView) {
                    mCarScrollView = (CarScrollView) parent;
                    break;
                }

                parent = parent.getParent();
            }
        }

        scrollInitiation();
    }

    private void scrollInitiation() {

        // Without a scroll view nothing is registered and mScrollRegistered stays false, so
        // onStart or the attach listener can try again.
        if (mCarScrollView == null) return;

        mCarScrollView.addOnScrollListener(this);
        mCarScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(mAnimationDuration);
        mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mAlphaAnimation.setAnimationListener(this);
        // When a container will collapse, its animation takes over the listener and the fade drops
        // it, so onAppear is called once, when the collapse ends, not twice.
        if (getAnimatedContainerID() != 0 && getView() != null) {
            mAnimationContainer = getView().findViewById(getAnimatedContainerID());
            mAnimation.setDuration(mAnimationDuration);
            mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimation.setAnimationListener(this);
            mAlphaAnimation.setAnimationListener(null);
        }
        mScrollRegistered = true;
    }
    @Override
    public void onScroll(ScrollView scrollView, int left, int top, int oldLeft, int oldTop)
    {
        if (!needToAnimate()) return;

        if (mCarScrollView == null || getView() == null) return;

        // oldTop == 0 marks a scroll starting from the top. The two rectangles are measured here
        // and reused by later events. A fragment whose top lies below the scroll view's visible
        // bottom is hidden until it is revealed, and one already on screen counts as done.
        if (oldTop == 0) {
            mCarScrollView.getGlobalVisibleRect(mScrollR);
            getView().getGlobalVisibleRect(mGlobalR);
            if (mGlobalR.top > mScrollR.bottom) {
                getView().setVisibility(View.INVISIBLE);
                mAnimationDone = false;
            } else {
                getView().setVisibility(View.VISIBLE);
                mAnimationDone = true;
            }
            sMaxHeight = Math.max(sMaxHeight, mScrollR.bottom);
            sMaxHeight = Math.max(sMaxHeight, mGlobalR.bottom);
        }

        // The scroll view's visible bottom, moved down by the scroll offset, is compared with the
        // fragment's top plus mOffset. For example, with a visible bottom of 1000, a fragment top
        // of 1200 and an offset of 96, the reveal fires once top exceeds 296.
        if (mScrollR.bottom + top > mGlobalR.top + mOffset && !mAnimationDone) {
            getView().setVisibility(View.VISIBLE);

            if (getSectionHeader() != null)
                getSectionHeader().startAnimation(mAlphaAnimation);
            if (mAnimationContainer != null)
                mAnimationContainer.startAnimation(mAnimation);
            mAnimationDone = true;
            // Removing the listener makes the reveal happen only once for this fragment;
            // repeatAnimation can replay the animations later.
            mCarScrollView.removeOnScrollListener(this);
        }
    }
    public static void reset() {
        sMaxHeight = 0;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs when whichever animation currently holds this listener ends.
        onAppear();
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    protected void onAppear() { }
    public Animation getHeaderAnimation() {
        return mAlphaAnimation;
    }

    /**
     * Replays the animations without changing visibility, mAnimationDone or the scroll listener.
     */
    public void repeatAnimation() {
        if (getSectionHeader() != null)
            getSectionHeader().startAnimation(mAlphaAnimation);
        if (mAnimationContainer != null)
            mAnimationContainer.startAnimation(mAnimation);
    }

    @Override
    public void onGlobalLayout() {
        // Each layout pass raises the shared maximum to this fragment's current visible bottom.
        if (getView() != null && needToAnimate()) {
            getView().getGlobalVisibleRect(mGlobalR);
            sMaxHeight = Math.max(sMaxHeight, mGlobalR.bottom);
        }
    }
    public int getAnimationDuration() {
        return mAnimationDuration;
    }
    /**
     * Subclasses return the id of a view in their layout to collapse it during the reveal; 0 means
     * there is no container.
     */
    public int getAnimatedContainerID() {return 0; }

    /**
     * Returning false stops registration and makes onScroll and onGlobalLayout do nothing.
     */
    public boolean needToAnimate() {return true; }

    /**
     * Shrinks the container's layout height linearly from mInitialContainerHeight to 0, then hides
     * it; for example, 400 px at an interpolated time of 0.25 gives 300 px. Ends of the range set
     * the height exactly, and each frame requests a new layout so the new height takes effect.
     */
    private Animation mAnimation = new Animation() {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (mAnimationContainer != null) {
                if (interpolatedTime >= 1) {
                    mAnimationContainer.getLayoutParams().height = 0;
                    mAnimationContainer.setVisibility(View.GONE);
                } else if (interpolatedTime <= 0) {
                    mAnimationContainer.getLayoutParams().height = mInitialContainerHeight;
                    mAnimationContainer.setVisibility(View.VISIBLE);
                } else {
                    mAnimationContainer.getLayoutParams().height = (int) (mInitialContainerHeight - mInitialContainerHeight * interpolatedTime);
                }
                mAnimationContainer.requestLayout();
            }
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    };
}
