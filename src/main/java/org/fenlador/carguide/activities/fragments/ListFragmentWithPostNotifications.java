/*
 * Holds Runnables posted through postRunnable in a lazily created list and runs them in posting
 * order when the fragment becomes visible to the user, or when runPostRunnables is called
 * directly, then empties the list. Null runnables are ignored, and onDestroy discards any still
 * pending.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentWithPostNotifications extends ListFragment {

    List<Runnable> mPostRunnables;

    public void postRunnable(final Runnable runnable) {
        if (runnable != null) {
            getPostRunnables().add(runnable);
        }
    }

    private List<Runnable> getPostRunnables() {
        synchronized (this) {
            if (mPostRunnables == null) {
                mPostRunnables = new ArrayList<>();
            }
            return mPostRunnables;
        }
    }

    /**
     * The list is iterated directly, so a runnable must not post another one while this loop runs.
     */
    public void runPostRunnables() {
        for (Runnable postRunnable : getPostRunnables()) {
            postRunnable.run();
        }
        getPostRunnables().clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            runPostRunnables();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPostRunnables != null) {
            mPostRunnables.clear();
        }

    }
}
