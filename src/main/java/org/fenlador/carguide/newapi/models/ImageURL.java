/*
 * Holds the parts of an image address and joins them into an original link, or into a
 * width-specific link that puts a "/w_" segment with the width between the cloud name and the
 * relative path.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

class ImageURL implements Serializable {
    String fileName;
    String fileFormat;
    String relativePath;
    String cloudName;
    String imageDomain;
    String cloudFrontDomain;

    String buildOriginalLink() {
        return imageDomain + cloudName + relativePath + fileName;
    }

    String buildLinkForWidth(int desiredImageWidth){
        // A zero or negative width falls back to the original link.
        if(desiredImageWidth <= 0) return buildOriginalLink();
        return imageDomain + cloudName + "/w_" + desiredImageWidth + relativePath + fileName;
    }
    
    boolean isNullImage(){
        return StringUtils.isEmpty(buildOriginalLink()) || StringUtils.isEmpty(fileName);
    }
    
    /**
     * Flags placeholder images, whose file name contains "no_image" in any case.
     */
    boolean isNAImage(){
        return !isNullImage() && fileName.toLowerCase(Locale.US).contains("no_image");
    }
}
