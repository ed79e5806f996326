/*
 * A stand-in for FragmentStatePagerAdapter of the support-v13 library (android.support.v13.app),
 * which no registry here serves. Written from its callers (GalleryAdapter, ModelsByBrandActivity,
 * ModelDetailsActivity) and the framework's public FragmentManager API: a support PagerAdapter
 * whose pages are framework android.app.Fragments.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adds a page's fragment (from getItem) to the pager when the pager asks for it and removes it
 * when the page leaves the pager's range, keeping the removed fragment's saved state, which the
 * page's next fragment starts from. The adds and removes are committed and run in finishUpdate.
 * The shown page gets the menu and the user-visible hint. saveState/restoreState carry the saved
 * states and the live fragments over a restart of the pager.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private static final String KEY_STATES = "states";
    private static final String KEY_PAGE_PREFIX = "page";

    private final FragmentManager mFragmentManager;

    private FragmentTransaction mTransaction;

    /** Live fragments by position; null where a page has none. */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    /** Saved states of removed fragments by position; null where there is none. */
    private final ArrayList<Fragment.SavedState> mSavedStates = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /** Makes a new fragment for the page at this position. */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = position < mFragments.size() ? mFragments.get(position) : null;
        if (fragment != null) {
            return fragment;
        }

        fragment = getItem(position);
        if (position < mSavedStates.size() && mSavedStates.get(position) != null) {
            fragment.setInitialSavedState(mSavedStates.get(position));
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        mFragments.set(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        while (mSavedStates.size() <= position) {
            mSavedStates.add(null);
        }
        mSavedStates.set(position, fragment.isAdded()
                ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < mFragments.size()) {
            mFragments.set(position, null);
        }
        transaction().remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Checked on every call, not only when the page changes: a fragment made from a saved
        // state takes back the hint it was saved with when it is created, after it was set here.
        for (Fragment fragment : mFragments) {
            boolean primary = fragment == object;
            if (fragment != null && fragment.getUserVisibleHint() != primary) {
                fragment.setMenuVisibility(primary);
                fragment.setUserVisibleHint(primary);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            // Run now, so that the pages' views are in the pager when it lays them out.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // This stub always returns a Bundle. The library's adapter returns null when it has no
        // saved states and no added fragments.
        Bundle state = new Bundle();
        state.putParcelableArray(KEY_STATES, mSavedStates.toArray(new Fragment.SavedState[0]));
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                mFragmentManager.putFragment(state, KEY_PAGE_PREFIX + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mSavedStates.clear();
        mFragments.clear();
        Parcelable[] savedStates = bundle.getParcelableArray(KEY_STATES);
        if (savedStates != null) {
            for (Parcelable savedState : savedStates) {
                mSavedStates.add((Fragment.SavedState) savedState);
            }
        }
        for (String key : bundle.keySet()) {
            if (!key.startsWith(KEY_PAGE_PREFIX)) {
                continue;
            }
            Fragment fragment = mFragmentManager.getFragment(bundle, key);
            // The library's adapter turns every restored fragment's menu off. This stub turns the
            // menu on for a fragment restored with the hint.
            if (fragment != null) {
                int position = Integer.parseInt(key.substring(KEY_PAGE_PREFIX.length()));
                while (mFragments.size() <= position) {
                    mFragments.add(null);
                }
                // Its hint came back with it; the menu, which is not saved, follows the hint.
                fragment.setMenuVisibility(fragment.getUserVisibleHint());
                mFragments.set(position, fragment);
            }
        }
    }

    private FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        return mTransaction;
    }
}
