/*
 * Holds one measured test result as a description plus a text value, with the numeric sub-test
 * codes defined below. The value getters parse that text on each call, rounding or formatting it.
 * The int and double getters return -1 for a null or unparseable value, and the string getters
 * show "--" when there is nothing to show.
 */
package org.fenlador.carguide.objects;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.utils.CarLog;

public class SubTest extends BaseItem {
    public static final String TAG = "SubTest";

    public static final int SUB_TEST_AVOIDANCE_MANEUVER_MAX_SPEED = 203;

    public static final int SUB_TEST_0_TO_30_MPH_SEC = 1;
    public static final int SUB_TEST_0_TO_60_MPH_SEC = 2;
    public static final int SUB_TEST_45_TO_65_MPH_SEC = 3;
    public static final int SUB_TEST_QUARTER_MILE = 4;
    public static final int SUB_TEST_QUARTER_MILE_MPH = 5;
    public static final int SUB_TEST_BREAKING_FROM_60_MPH_DRY_FT = 102;
    public static final int SUB_TEST_BREAKING_FROM_60_MPH_WET_FT = 106;
    public static final int SUB_TEST_CITY_CYCLE_MPG = 1901;
    public static final int SUB_TEST_CONSTANT_65_MPG = 1902;
    public static final int SUB_TEST_150_MILE_MPG = 1903;
    public static final int SUB_TEST_ANNUAL_FUEL = 1904;
    public static final int SUB_TEST_OVERALL_MPG = 1905;

    private String description;
    private String averageValue;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValueAsString() {
        return averageValue;
    }

    public int getValueAsRoundedInteger() {
        int result;
        // Math.round rounds half up, so "2.5" gives 3 and "2.4" gives 2.
        if (averageValue != null) {
            try {
                result = (int) Math.round(NumberUtils.createDouble(averageValue));
            } catch (NumberFormatException e) {
                CarLog.d(TAG, e.getMessage(), e);
                // -1 doubles as the failure marker, so a stored value that rounds to -1 cannot be
                // told apart from a missing one.
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    public double getValueAsDouble() {
        double result;
        if (averageValue != null) {
            try {
                result = NumberUtils.createDouble(averageValue);
            } catch (NumberFormatException e) {
                CarLog.d(TAG, e.getMessage(), e);
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    public String getValueAsRoundedIntegerString() {
        int value = getValueAsRoundedInteger();
        if (value == -1) {
            return "--";
        }
        return String.valueOf(value);
    }

    public String getValueAsString(int decimalPlaces) {
        if (averageValue == null) {
            return "--";
        }
        StringBuilder sb = new StringBuilder();
        // Builds a pattern of optional digits: 2 places gives "#.##" and 0 gives "#". Trailing
        // zeros are therefore dropped, and "7.50" prints as "7.5".
        sb.append("#");
        for (int i = 1; i <= decimalPlaces; i++){
            if (i == 1) {
                sb.append(".");
            }
            sb.append("#");
        }
        DecimalFormat format = new DecimalFormat(sb.toString());
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Unlike the other getters, this one does not catch a non-numeric value, so the
        // NumberFormatException reaches the caller.
        return format.format(NumberUtils.createDouble(averageValue));
    }
}
