/*
 * Formats a minimum and maximum MSRP as a dollar range, treating values of zero or less as
 * missing.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

class Price implements Serializable {

	long defaultMsrpMin;
	long defaultMsrpMax;

	String getFormattedPrice(long price) {
		return NumberFormat.getInstance(Locale.US).format(price);
	}

	/**
	 * For example, 20000 and 25000 give "$20,000 - $25,000", 0 and 25000 give "$25,000", and equal
	 * values give a single price.
	 */
	String getBaseMSRPRangeDisplayText() {
		if (defaultMsrpMin <= 0 && defaultMsrpMax <= 0) {
			return "--";
		}
		if (defaultMsrpMin <= 0) {
			return String.format(Locale.US, "$%s", getFormattedPrice(defaultMsrpMax));
		}
		if (defaultMsrpMax <= 0) {
			return String.format(Locale.US, "$%s", getFormattedPrice(defaultMsrpMin));
		}
		if (defaultMsrpMin == defaultMsrpMax) {
			return String.format(Locale.US, "$%s", getFormattedPrice(defaultMsrpMin));
		}
		return String.format("$%s - $%s", getFormattedPrice(defaultMsrpMin), getFormattedPrice(defaultMsrpMax));
	}

}
