/*
 * Callback that receives each new boolean availability state as it changes.
 */
package org.fenlador.carguide.interfaces;

public interface AvailabilityListener {

	public void availabilityStateUpdated(boolean available);

}
