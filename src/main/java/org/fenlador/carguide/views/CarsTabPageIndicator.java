/*
 * Wraps the library tab indicator so that selecting an item does nothing until a non-null
 * ViewPager is bound, and never in the layout editor. It also finds the tab TextViews: the search
 * follows first children down to the group whose first child is a TextView, and a count of -1
 * means no such group exists.
 */
package org.fenlador.carguide.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

public class CarsTabPageIndicator extends TabPageIndicator{
    private boolean mViewPagerWasBounded = false;

    public CarsTabPageIndicator(Context context) {
        this(context, null);
    }

    public CarsTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        if (!isInEditMode() && mViewPagerWasBounded) {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing null clears the flag, so later setCurrentItem calls are dropped.
        mViewPagerWasBounded = view != null;
        super.setViewPager(view);
    }

    public int getTabsCount(){
        return getTabsCount(this);
    }

    public TextView getTabAsTextViewAt(int position){
        TextView result = null;
        // When the count is -1, position < -1 fails for any position >= 0, so null is returned.
        if (getTabsCount(this) != -1 && position >= 0 && position < getTabsCount(this)){
            ViewGroup parent = getTabsParentViewGroup(this);

            if (parent != null) {
                // Only child 0 was checked to be a TextView; this cast assumes the rest match.
                result = (TextView) parent.getChildAt(position);
            }
        }

        return result;
    }


    private int getTabsCount(ViewGroup parent){
        ViewGroup tabsParent = getTabsParentViewGroup(parent);

        return tabsParent == null ? -1 : tabsParent.getChildAt(0) instanceof TextView ? tabsParent.getChildCount() : -1;
    }

    /**
     * Finds the ViewGroup that directly holds the tab TextViews
     */
    private ViewGroup getTabsParentViewGroup(ViewGroup parent){
        ViewGroup res = null;

        // Each level looks only at child 0, so an empty group or a non-group first child ends the
        // search with null.
        if (parent.getChildCount() > 0){
            if (parent.getChildAt(0) instanceof TextView){
                res = parent;
            }
            else if (parent.getChildAt(0) instanceof ViewGroup){
                res = getTabsParentViewGroup((ViewGroup) parent.getChildAt(0));
            }
        }

        return res;
    }
}
