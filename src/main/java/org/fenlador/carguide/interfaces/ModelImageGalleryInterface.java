/*
 * Supplies gallery flags and model identifiers; the image loader reads getNewAPIModelYearId, and
 * the video loader reads getModelId and getCurrentGenerationModelYearsIds.
 */
package org.fenlador.carguide.interfaces;

import java.util.List;

import org.fenlador.carguide.newapi.models.ModelYearResponse;

public interface ModelImageGalleryInterface {
    public boolean showImages();
    public boolean showVideos();
    public int getModelId();

	public ModelYearResponse getNewModelYearResponse();
	public int getNewAPIModelYearId();
	public List<Integer> getCurrentGenerationModelYearsIds();

}
