/*
 * Holds a make's identity and warranty terms and renders each warranty as "years/miles" text.
 * Missing warranty data gives "--/--". A warranty with years but no mileage shows an
 * unlimited-miles string from resources.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.utils.CarUtils;

public class Make extends BaseItem {
    private int makeId;
    private String slugMakeName;
    private String makeName;
    private MakeWarranty makeWarranty;
    
    @Override
    public long getId() {
        return makeId;
    }

    @Override
    public String getName() {
        return getMakeName();
    }

    public String getMakeName() {
        return makeName;
    }
    
    public String getBasicWarrantyDisplayValue(){
        return makeWarranty != null ? buildWarrantyDisplayValue(makeWarranty.basicWarranty) : "--/--";
    }

    public String getDriveTrainWarrantyDisplayValue(){
        return makeWarranty != null ? buildWarrantyDisplayValue(makeWarranty.driveTrain) : "--/--";
    }
    public String getRustThroughWarrantyDisplayValue(){
        return makeWarranty != null ? buildWarrantyDisplayValue(makeWarranty.rustThrough) : "--/--";
    }
    public String getRoadsideAssistanceWarrantyDisplayValue(){
        return makeWarranty != null ? buildWarrantyDisplayValue(makeWarranty.roadSideAssistance) : "--/--";
    }

    /**
     * Years of zero or less show "--". Positive miles show as a raw number with no grouping.
     * Otherwise the miles part is "--" if years is also missing, or the unlimited-miles text if
     * not. So 3 years and 36000 miles give "3/36000", 5 years and 0 miles give "5/" plus that
     * text, and 0 and 60000 give "--/60000".
     */
    private String buildWarrantyDisplayValue(WarrantyItem warrantyItem){
        if(warrantyItem == null) return "--/--";
        String result = "";
        result += warrantyItem.years <= 0? "--" : warrantyItem.years;
        result += "/";
        result += warrantyItem.miles > 0? warrantyItem.miles : (warrantyItem.years <= 0) ? "--" :
                CarUtils.getStringValue(R.string.warranty_unlimited_miles);
        return result;
    }
    
    
    private class MakeWarranty implements Serializable{
        private WarrantyItem driveTrain;
        private WarrantyItem basicWarranty;
        private WarrantyItem roadSideAssistance;
        private WarrantyItem rustThrough;
    }

    private class WarrantyItem implements Serializable{
        private int years;
        private long miles;
    }
}
