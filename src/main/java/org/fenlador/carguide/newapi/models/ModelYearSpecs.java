/*
 * Turns a model year's seating counts and its lists of body styles, engines, drive wheels,
 * transmissions and trims into display strings. Each list's item type builds its own text through
 * BaseItem, and arrayToDisplayValue sorts a list by that text and joins the entries with ", ".
 * "--" is returned whenever there is nothing to show.
 */
package org.fenlador.carguide.newapi.models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ModelYearSpecs implements Serializable {

	private Seating seating;
	private List<BodyStyle> bodyStyles;
	private List<Engine> engines;
	private List<DriveWheels> driveWheels;
	private List<Transmission> transmissions;
	private List<Trim> trims;

	public String getSeatingDisplayValue() {
		return seating != null ? seating.getDisplayValue() : "--";
	}

	public String getBodyStylesDisplayValue() {
		return arrayToDisplayValue(bodyStyles);
	}

	public String getEnginesDisplayValue() {
		return arrayToDisplayValue(engines);
	}

	public String getDriveWheelsDisplayValue() {
		return arrayToDisplayValue(driveWheels);
	}

	public String getTransmissionsDisplayValue() {
		return arrayToDisplayValue(transmissions);
	}

	public String getTrimsDisplayValue() {
		return arrayToDisplayValue(trims);
	}

	/**
	 * Sorts the field's list in place, so the stored order changes on the first call. Items
	 * without a display value sort last and are left out of the text. For example, engines reading
	 * "V6" and "I4" give "I4, V6".
	 */
	private String arrayToDisplayValue(List<? extends BaseItem> items) {
		if (items == null || items.isEmpty()) {
			return "--";
		}
		Collections.sort(items);
		String displayValue = "";
		for (BaseItem item : items) {
			if (item != null && item.hasDisplayValue()) {
				if (!displayValue.isEmpty()) {
					displayValue += ", ";
				}
				displayValue += item.getDisplayValue();
			}
		}
		// When no item adds any text, the result is "--" rather than an empty string.
		return displayValue.isEmpty() ? "--" : displayValue;
	}

	/**
	 * Each subclass reports whether it has text and what that text is, and compareTo orders items
	 * by that text.
	 */
	private abstract class BaseItem implements Comparable<BaseItem>, Serializable {

		abstract boolean hasDisplayValue();

		abstract String getDisplayValue();

		/**
		 * Items without a display value sort after items that have one, and equal to each other.
		 */
		@Override
		public int compareTo(@NonNull BaseItem baseItem) {
			if (!this.hasDisplayValue()) {
				return baseItem.hasDisplayValue() ? 1 : 0;
			}
			if (!baseItem.hasDisplayValue()) {
				return -1;
			}
			// String.compareTo is case-sensitive, so uppercase text sorts before lowercase.
			return this.getDisplayValue().compareTo(baseItem.getDisplayValue());
		}

	}

	private class Seating implements Serializable {
		private int max1stRowSeats;
		private int max2ndRowSeats;
		private int max3rdRowSeats;

		/**
		 * Counts of zero or less are skipped, and a separator is added only after earlier text.
		 * For example, 2, 3 and 0 give "2 front, 3 rear", and all zeros give "--".
		 */
		private String getDisplayValue() {
			String displayValue = "";
			if (max1stRowSeats > 0) {
				displayValue += max1stRowSeats + " front";
			}
			if (max2ndRowSeats > 0) {
				displayValue += (displayValue.isEmpty() ? "" : ", ") + max2ndRowSeats + " rear";
			}
			if (max3rdRowSeats > 0) {
				displayValue += (displayValue.isEmpty() ? "" : ", ") + max3rdRowSeats + " third";
			}
			displayValue = displayValue.trim();
			return displayValue.isEmpty() ? "--" : displayValue;
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
	private class BodyStyle extends BaseItem {
		private int bodystyleId;
		private String bodystyleName;

		@Override
		public boolean hasDisplayValue() {
			return StringUtils.isNotEmpty(bodystyleName);
		}

		@Override
		public String getDisplayValue() {
			return bodystyleName;
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
	private class Engine extends BaseItem {
		private long engineId;
		private double displacement;
		private String configurationName;
		private String aspirationName;
		private int horsepower;
		private String fuelGradeName;
		private String powerSourceName;

		@Override
		public boolean hasDisplayValue() {
			return displacement > 0 || StringUtils.isNotEmpty(configurationName) ||
					StringUtils.isNotEmpty(aspirationName) || horsepower > 0;
		}

		@Override
		public String getDisplayValue() {
			StringBuilder stringBuilder = new StringBuilder();
			// The double is appended as is, so 2.0 prints as "2.0-liter". For example, 2.5, "I4",
			// "Turbo" and 250 give "2.5-liter I4 Turbo (250 hp)".
			if (displacement > 0) {
				stringBuilder.append(displacement);
				stringBuilder.append("-liter");
			}
			if (StringUtils.isNotEmpty(configurationName)) {
				stringBuilder.append(" ");
				stringBuilder.append(configurationName);
			}
			if (StringUtils.isNotEmpty(aspirationName)) {
				stringBuilder.append(" ");
				stringBuilder.append(aspirationName);
			}
			if (horsepower > 0) {
				stringBuilder.append(" ");
				stringBuilder.append(String.format(Locale.US, "(%d hp)", horsepower));
			}
			// trim drops the leading space left when displacement is missing. fuelGradeName and
			// powerSourceName never take part.
			return stringBuilder.toString().trim().isEmpty() ? "--" : stringBuilder.toString().trim();
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
	private class DriveWheels extends BaseItem {
		private int driveWheelId;
		private String driveWheelAbbreviation;
		private String driveWheelName;

		@Override
		public boolean hasDisplayValue() {
			return StringUtils.isNotEmpty(driveWheelName) || StringUtils.isNotEmpty(driveWheelAbbreviation);
		}

		@Override
		public String getDisplayValue() {
			// The full name is used before the abbreviation.
			return StringUtils.isNotEmpty(driveWheelName) ? driveWheelName :
					(StringUtils.isNotEmpty(driveWheelAbbreviation) ? driveWheelAbbreviation : "--");
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
	private class Transmission extends BaseItem {
		private int transmissionId;
		private int transmissionSpeed;
		private String transmissionTypeName;

		@Override
		public boolean hasDisplayValue() {
			return StringUtils.isNotEmpty(transmissionTypeName);
		}

		@Override
		public String getDisplayValue() {
			return hasDisplayValue() ? buildValue() : "--";
		}

		// For example, 6 and "Automatic" give "6-speed automatic". With a speed of 0 the type name
		// is returned unchanged, as "Automatic".
		private String buildValue() {
			if (transmissionSpeed > 0) {
				return String.format(Locale.US, "%d-speed %s",
						transmissionSpeed, transmissionTypeName.toLowerCase());
			}
			return transmissionTypeName;
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
	private class Trim extends BaseItem {
		private long modelYearTrimId;
		private String trimName;

		@Override
		public boolean hasDisplayValue() {
			return StringUtils.isNotEmpty(trimName);
		}

		@Override
		public String getDisplayValue() {
			return hasDisplayValue() ? trimName : "--";
		}
	}
}
