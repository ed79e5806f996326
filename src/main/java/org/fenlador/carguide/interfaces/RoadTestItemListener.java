/*
 * Callback given the road test item that was clicked.
 */
package org.fenlador.carguide.interfaces;

import org.fenlador.carguide.activities.RoadTextActivity;

public interface RoadTestItemListener {

	public void itemClicked(RoadTextActivity.RoadTestItem item);

}
