/*
 * Pages through a list of GalleryItem, creating one GalleryItemFragment per position whose
 * arguments carry that item and the full-screen flag. Each page gets a click listener that passes
 * the whole list and the page position to the registered GalleryItemClickListener.
 */
package org.fenlador.carguide.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.activities.fragments.GalleryItemFragment;
import org.fenlador.carguide.interfaces.GalleryItemClickListener;
import org.fenlador.carguide.objects.GalleryItem;

public class GalleryAdapter extends FragmentStatePagerAdapter {
    private List<GalleryItem> mItems;

    /**
     * Read only in getItem, so a change applies to pages created afterwards and not to ones
     * already made.
     */
    private boolean mFullScreen;

    private GalleryItemClickListener mItemClickListener;

    public GalleryAdapter(FragmentManager fragmentManager, List<GalleryItem> items) {
        super(fragmentManager);
        // The list is kept by reference; addItem appends to that same list and then tells the
        // pager to refresh.
        mItems = items;
    }

    @Override
    public Fragment getItem(int i) {
        GalleryItemFragment fragment = new GalleryItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(GalleryItemFragment.KEY_GALLERY_ITEM, mItems.get(i));
        args.putBoolean(GalleryItemFragment.KEY_FULLSCREEN, mFullScreen);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void addItem(GalleryItem item) {
        mItems.add(item);
        this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The superclass may hand back a fragment it already holds, so a click listener is added
        // on each instantiation. The listener reads mItemClickListener when the click happens, so
        // a listener registered later still gets clicks.
        Object item = super.instantiateItem(container, position);

        if (item != null && item instanceof GalleryItemFragment) {
            GalleryItemFragment fragment = (GalleryItemFragment) item;

            fragment.addOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.itemClick((ArrayList<GalleryItem>) mItems, position);
                    }
                }
            });

            return fragment;
        }

        return item;
    }

    public void addGalleryItemClickListener(GalleryItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }
}
