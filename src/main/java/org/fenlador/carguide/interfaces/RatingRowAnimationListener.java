/*
 * Callbacks for sub-rating animations, giving the animation, the affected view and a mode of
 * COLLAPSE or EXPAND.
 */
package org.fenlador.carguide.interfaces;

import android.view.View;
import android.view.animation.Animation;

public interface RatingRowAnimationListener {
    int COLLAPSE = 0;
    int EXPAND = 1;

    void onSubratingsAnimationEnd(Animation animation, View view, int mode);


    void onSubratingsAnimationRepeat(Animation animation, View view, int mode);
}
