package org.fenlador.carguide.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.interfaces.RatingRowAnimationListener;

/**
 * A rating whose row can expand on tap to show sub ratings.
 */
public class RatingExpandable extends Rating implements View.OnClickListener
{
    private List<SubRating> mSubRatings;
    /**
     * Copy-on-write lets listeners add or remove themselves while an animation frame is iterating.
     */
    private CopyOnWriteArrayList<RatingRowAnimationListener> mAnimationListeners = new CopyOnWriteArrayList<RatingRowAnimationListener>();

    public void setSubRatings(List<SubRating> subRatings) {
        this.mSubRatings = subRatings;
    }

    public List<SubRating> getSubRatings(){
        return mSubRatings;
    }

    public boolean isCanExpand(){
        return mSubRatings!=null && !mSubRatings.isEmpty();
    }

    /*
     * Fills the given row view for this rating and its sub ratings
     */
    @Override
    public View prepareView(View view){
        // The base view is filled twice in this method; the result is the same row.
        super.prepareView(view);
        if(!isCanExpand()){
            if(getExpandIconId() != 0)
                view.findViewById(getExpandIconId()).setVisibility(View.INVISIBLE);
            // A recycled row drops the listener and the sub rows of the rating it showed before
            view.setOnClickListener(null);
            ViewGroup subRatingsContainer = (ViewGroup) view.findViewById(R.id.subratings_container);
            if(subRatingsContainer != null) subRatingsContainer.removeAllViews();
        }
        else {
            if(getExpandIconId() != 0)
                view.findViewById(getExpandIconId()).setVisibility(View.VISIBLE);
            fillSubRatings(view);
            // The rating object itself is the click listener, so a recycled row acts for whichever
            // rating last prepared it.
            view.setOnClickListener(this); // Set EXPAND/COLLAPSE listener
        }
        return super.prepareView(view);
    }

    /**
     * Loads sub ratings and puts them in subRatingsContainer. Can be used with recycled views.
     * @param rowView
     */
    private void fillSubRatings(View rowView){
        LinearLayout subRatingsContainer = (LinearLayout) rowView.findViewById(R.id.subratings_container);
        if(subRatingsContainer == null) return;
        // Always starts collapsed and emptied so a recycled view shows no sub rows from another
        // rating.
        subRatingsContainer.setVisibility(View.GONE);
        subRatingsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(CarBuyerApplication.getContext());
        for(SubRating subRating : mSubRatings){

            View subRatingView = inflater.inflate(subRating.getRowLayoutId(), subRatingsContainer, false); // Inflate view and make it
            subRatingView = subRating.prepareView(subRatingView);
            subRatingsContainer.addView(subRatingView);
        }
        // Unselected marks the row collapsed; onClick reads this state.
        rowView.setSelected(false);
    }

    /**
     *  Handles expanding and collapsing of sub ratings for parenting rating row.
     *  The clicked rating row will be passed
     * @param ratingRowView
     */
    @Override
    public void onClick(View ratingRowView) {
        LinearLayout subRatingsContainer = (LinearLayout) ratingRowView.findViewById(R.id.subratings_container);
        if(subRatingsContainer == null) return;
        subRatingsContainer.measure(View.MeasureSpec.makeMeasureSpec(ratingRowView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams subRatingsContainerParams = subRatingsContainer.getLayoutParams();
        // The collapsed height is the absolute top margin, so the layout hides the container
        // behind a negative margin.
        final int collapsedHeight = Math.abs(((LinearLayout.LayoutParams)subRatingsContainerParams).topMargin);
        int expandedHeight = subRatingsContainer.getMeasuredHeight();
        int initialHeight = subRatingsContainer.getHeight();
        // A GONE container is first shown at collapsed height so it has a size to grow from.
        if(subRatingsContainer.getVisibility() == View.GONE){
            subRatingsContainerParams.height = collapsedHeight;
            subRatingsContainer.setVisibility(View.VISIBLE);
            initialHeight = collapsedHeight;
        }
        // A selected row is open and animates to collapsed; otherwise it grows to its measured
        // height.
        int targetHeight = (ratingRowView.isSelected()) ? collapsedHeight : expandedHeight;
        final int initialHeightSaved = initialHeight; //saved is final to be used in inner class
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int targetHeightDelta = targetHeight - initialHeightSaved;
                int direction = (targetHeight == collapsedHeight) ? RatingRowAnimationListener.COLLAPSE : RatingRowAnimationListener.EXPAND;
                if (interpolatedTime >= 1){
                    // Collapse finishes as GONE; expand finishes as WRAP_CONTENT so later content
                    // changes can resize it.
                    if(targetHeight == collapsedHeight) subRatingsContainer.setVisibility(View.GONE);
                    else {
                        subRatingsContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
                else{
                    // Linear step from the starting height to the target: at start 300→0 with
                    // t=0.25 gives 0-(-300+75)=225.
                    subRatingsContainer.getLayoutParams().height = (int) (targetHeight-(targetHeightDelta-(targetHeightDelta*interpolatedTime)));
                }
                subRatingsContainer.requestLayout();
                // Listeners get a callback every frame, and an end callback on the last one.
                for(RatingRowAnimationListener listener : mAnimationListeners){
                    listener.onSubratingsAnimationRepeat(this, ratingRowView, direction);
                    if(interpolatedTime >= 1) listener.onSubratingsAnimationEnd(this, ratingRowView, direction);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        // Selection is toggled before the animation starts, so a fast second tap reverses
        // direction.
        ratingRowView.setSelected(!ratingRowView.isSelected());
        subRatingsContainer.startAnimation(a); // Perform Animation
    }

    /**
     * Adds new Sub rating
     * @param subRating - to be added
     */
    public void addSubRating(SubRating subRating){
        // Null sub ratings are ignored; the list is created on first add.
        if(subRating == null) return;
        if(mSubRatings == null) mSubRatings = new ArrayList<SubRating>();
        mSubRatings.add(subRating);
    }

    /**
     * Adds new animation listener
     * @param ratingsAnimationListeners
     */
    public void addAnimationListeners(RatingRowAnimationListener ratingsAnimationListeners) {
        // Removing first keeps a listener from being registered twice.
        removeAnimationListener(ratingsAnimationListeners);
        mAnimationListeners.add(ratingsAnimationListeners);
    }
    /**
     * Removes animation listener
     * @param ratingsAnimationListeners
     */
    public void removeAnimationListener(RatingRowAnimationListener ratingsAnimationListeners) {
        mAnimationListeners.remove(ratingsAnimationListeners);
    }

    /**
     * Returns IMAGE VIEW ID to "expand collapse button"
     * @return
     */
    public int getExpandIconId(){
        return R.id.rating_expand_icon;
    }

    /**
     * Layout used for expandable rating rows
     */
    @Override
    public int getRowLayoutId(){
        return R.layout.rating_row_expandable;
    }
}
