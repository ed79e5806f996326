/*
 * Wraps an image-list reply. Its inner response carries a key describing the make, model and model
 * year, plus the list of CarImage entries.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.util.List;

public class ImagesResponse implements Serializable {
    private Response response;

    /**
     * Returns null, not an empty list, when the inner response is absent.
     */
    public List<CarImage> getImages(){
        return response != null ? response.images : null;
    }

    private class Response implements Serializable{
        private CRKey crKey;
        private List<CarImage> images = null;
    }
    
    
    private class CRKey implements Serializable{
        private int makeId;
        private int modelId;
        private int modelYear;
        private int modelYearId;
        private String makeName;
        private String modelName;
    }
}
