package org.fenlador.carguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RelativeLayout which notifies registered listeners when its size changes
 */
public class ImageGalleryRelativeLayout extends RelativeLayout {

    /**
     * Size change listener
     */
    public interface Listener {

        /**
         * Callback method to be invoked when the size of the view has changed.
         *
         * @param width The new width.
         * @param height The new height.
         */
        void onChange(int width, int height);

    }

    /**
     * Stores all size change listeners
     */
    private CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    public ImageGalleryRelativeLayout(Context context) {
        this(context, null);
    }

    public ImageGalleryRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGalleryRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs on layout only when the size differs from before; on the first layout oldw and oldh
        // are 0. Listeners receive only the new size.
        super.onSizeChanged(w, h, oldw, oldh);

        // The copy-on-write list lets a listener remove itself during this callback without a
        // concurrent modification error.
        for (Listener listener : mListeners) {
            // A listener added while this loop runs is not called for this change, because the
            // iterator sees the list as it was.
            listener.onChange(w, h);
        }
    }

    /**
     * Adds size change listener. A listener added before is moved to the end of the list.
     *
     * @param listener Size change listener
     */
    public void addListener(Listener listener) {
        // Removing first means each listener is held at most once, so it is never called twice for
        // one change.
        removeListener(listener);
        mListeners.add(listener);
    }

    /**
     * Removes size change listener
     * @param listener Size change listener
     */
    public void removeListener(Listener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }
}
