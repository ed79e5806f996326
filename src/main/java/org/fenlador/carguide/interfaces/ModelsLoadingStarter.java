/*
 * Starts loading models and lets a ModelsLoadingInterface listener detach from it.
 */
package org.fenlador.carguide.interfaces;

public interface ModelsLoadingStarter {
	public void startLoading();

	public void unregisterListener(ModelsLoadingInterface listener);
}
