/*
 * The same satisfaction rating as its parent, drawn with the expandable row layout.
 */
package org.fenlador.carguide.objects;

import org.fenlador.carguide.R;

public class ReliabilitySatisfactionRatingExpandable extends ReliabilitySatisfactionRating {
    @Override
    public int getRowLayoutId() {
        return R.layout.reliability_satisfaction_rating_expandable;
    }
}
