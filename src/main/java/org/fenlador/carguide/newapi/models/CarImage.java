/*
 * Represents one gallery image with its body types and an ImageURL. It builds links sized for the
 * screen width or for full-screen display from the application's display metrics. Images sort by
 * file name, so a list can be put in a fixed order.
 */
package org.fenlador.carguide.newapi.models;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;

public class CarImage implements Serializable, Comparable<CarImage> {
    private int _id;
    private List<String> bodyTypes = null;
    private ImageURL imgUrl;

    public boolean hasBodyTypes(){
        return bodyTypes != null && !bodyTypes.isEmpty();
    }

    public List<String> getBodyTypes() {
        return bodyTypes;
    }

    /**
     * An image counts as present only when the joined original link is non-empty.
     */
    public boolean hasImage(){
        return imgUrl != null && StringUtils.isNotEmpty(imgUrl.buildOriginalLink());
    }

    public String getImageFileName(){
        return hasImage() ? imgUrl.fileName : null;
    }

    public String getOriginalImageLink(){
        return hasImage() ? imgUrl.buildOriginalLink() : null;
    }

    /**
     * Uses the longer screen side in raw pixels, not dp, so a 1080 by 2340 screen requests width
     * 2340. Any runtime failure falls back to the original link.
     */
    public String getImageLinkForFullScreen(){
        String imageLink = null;
        try{
            DisplayMetrics metrics = CarBuyerApplication.getContext().getResources().getDisplayMetrics();
            int deviceLargerSidePX = Math.max(metrics.widthPixels, metrics.heightPixels);
            imageLink = hasImage() ? imgUrl.buildLinkForWidth(deviceLargerSidePX) : null;
        }catch (RuntimeException ignored){
            imageLink = getOriginalImageLink();
        }
        return imageLink;
    }

    public String getImageLinkForCurrentScreenDPWidth(){
        String imageLink = null;
        try{
            DisplayMetrics metrics = CarBuyerApplication.getContext().getResources().getDisplayMetrics();
            int screenWidthDP = (int)(metrics.widthPixels / Math.max(metrics.density, 1f));
            imageLink = hasImage() ? imgUrl.buildLinkForWidth(screenWidthDP) : null;
        }catch (RuntimeException ignored){
            imageLink = getOriginalImageLink();
        }
        return imageLink;
    }

    /**
     * Images with a file name sort after those without. Two images without names compare equal.
     */
    @Override
    public int compareTo(@NonNull CarImage o) {
        if(StringUtils.isNotEmpty(this.getImageFileName())){
            if(StringUtils.isNotEmpty(o.getImageFileName()))
                return this.getImageFileName().compareTo(o.getImageFileName());
            else
                return 1;
        }else if(StringUtils.isNotEmpty(o.getImageFileName())){
            return -1;
        }else
            return 0;
    }
}
