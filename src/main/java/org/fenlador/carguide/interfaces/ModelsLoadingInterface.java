/*
 * Receives the result of loading models, either a ResponseEntity wrapping the ModelItem list or a
 * cancellation notice.
 */
package org.fenlador.carguide.interfaces;

import java.util.List;

import org.fenlador.carguide.helpers.ResponseEntity;
import org.fenlador.carguide.newapi.models.ModelItem;

public interface ModelsLoadingInterface {
	public void loadingFinished(ResponseEntity<List<ModelItem>> responseEntity);

	public void loadingCanceled();
}
