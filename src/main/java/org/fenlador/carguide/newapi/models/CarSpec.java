/*
 * Holds one named specification value as text, with its unit, identified by one of the listed spec
 * ids. The value is parsed when asked for: numeric text becomes a double and anything else stays
 * text. Formatted output uses US grouping and half-up rounding, with a placeholder for empty or
 * zero values.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class CarSpec implements Serializable {
    /**
     * Ids used to find particular specs in a car's spec list.
     */
    public static final long SPEC_ID_CURB_WEIGHT = 10008L;
    public static final long SPEC_ID_MAX_LOAD = 10004L;
    public static final long SPEC_ID_TOWING_CAPACITY = 10011L;
    public static final long SPEC_ID_LENGTH = 10001L;
    public static final long SPEC_ID_WIDTH = 10002L;
    public static final long SPEC_ID_WHEELBASE = 10007L;
    public static final long SPEC_ID_HEIGHT = 10003L;
    public static final long SPEC_ID_PERCENT_WEIGHT_FRONT_FRONT = 10009L;
    public static final long SPEC_ID_PERCENT_WEIGHT_FRONT_REAR = 10010L;
    public static final long SPEC_ID_FUEL_TANK_CAPACITY = 10006L;
    public static final long SPEC_ID_TURNING_CIRCLE = 10021L;
    public static final long SPEC_ID_LUGGAGE_CARGO_CAPACITY = 10005L;
    public static final long SPEC_ID_THIRD_HEAD_ROOM_IN = 20009L;
    public static final long SPEC_ID_REAR_HEAD_ROOM_IN = 20008L;
    public static final long SPEC_ID_FRONT_HEAD_ROOM_IN = 20007L;
    public static final long SPEC_ID_THIRD_SHOULDER_ROOM_IN = 20003L;
    public static final long SPEC_ID_REAR_SHOULDER_ROOM_IN = 20002L;
    public static final long SPEC_ID_FRONT_SHOULDER_ROOM_IN = 20001L;
    public static final long SPEC_ID_THIRD_FORE_AFT_ROOM_IN = 20006L;
    public static final long SPEC_ID_REAR_FORE_AFT_ROOM_IN = 20005L;
    public static final long SPEC_ID_FRONT_LEG_ROOM_IN = 20004L;
    

    private long specId;
    private String specName;
    private String specValue;
    private SpecUnit specUnit;
    
    
    public long getSpecId() {
        return specId;
    }
    
    /**
     * Relies on NumberUtils.isNumber, so text with a grouping comma, such as "3,500", is not a
     * number.
     */
    public boolean isValueANumber(){
        return NumberUtils.isNumber(specValue);
    }
    
    public boolean hasValue(){
        return StringUtils.isNotEmpty(specValue);
    }
    
    /**
     * Non-numeric or missing values give -1, and getValueAsInteger keeps that as -1. There, 2.5
     * rounds to 3.
     */
    public double getValueAsDouble(){
        return isValueANumber() ? NumberUtils.toDouble(specValue): -1;
    }

    public int getValueAsInteger(){
        return (int)Math.round(getValueAsDouble());
    }

    public String getValueAsString(){
        return specValue;
    }
    
    /**
     * Empty text gives "--", non-numeric text is returned unchanged, and zero gives "--". With two
     * places, "1234.567" becomes "1,234.57" and "2.50" becomes "2.5", since no trailing zeros are
     * forced.
     */
    public String getValueAsFormattedDoubleString(int maxDigitPlaces){
        String result = "--";
        if(StringUtils.isEmpty(specValue)) return result;
        if(!isValueANumber()) return specValue;
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(maxDigitPlaces);
        nf.setMinimumFractionDigits(0);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        double value = getValueAsDouble();
        result = value != 0 ? nf.format(value) : "--";
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Specs with the same id are equal whatever their values.
        return o instanceof CarSpec && this.specId == ((CarSpec) o).specId;
    }

    private class SpecUnit implements Serializable{
        private String specUnitShortName;
        private String specUnitName;
        private int specUnitId;
    }

}
