/*
 * Serializable holder for the options of one body style: drive wheels, trim lines, body type,
 * transmissions and engines, each behind a plain getter and setter. The nested types are inner
 * classes, so each instance belongs to an enclosing BodyStyle. The engine and transmission types
 * turn their raw fields into display text.
 */
package org.fenlador.carguide.objects;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

public class BodyStyle implements Serializable {

    private List<DriveWheels> driveWheels;
    private List<String> trimLines;
    private BodyType bodyTypes;
    private List<Transmission> transmissions;
    private List<Engine> engines;

    public BodyStyle() {
    }

    public List<DriveWheels> getDriveWheels() {
        return driveWheels;
    }

    public void setDriveWheels(List<DriveWheels> driveWheels) {
        this.driveWheels = driveWheels;
    }

    public List<String> getTrimLines() {
        return trimLines;
    }

    public void setTrimLines(List<String> trimLines) {
        this.trimLines = trimLines;
    }

    public BodyType getBodyTypes() {
        return bodyTypes;
    }

    public void setBodyTypes(BodyType bodyTypes) {
        this.bodyTypes = bodyTypes;
    }

    public List<Transmission> getTransmissions() {
        return transmissions;
    }

    public void setTransmissions(List<Transmission> transmissions) {
        this.transmissions = transmissions;
    }

    public List<Engine> getEngines() {
        return engines;
    }

    public void setEngines(List<Engine> engines) {
        this.engines = engines;
    }

    public class Engine implements Serializable {
        public long id;
        public double displacement;
        public Configuration configuration;
        public FuelType fuelType;
        public String aspiration;

        /**
         * Returns empty when displacement is zero or negative. Otherwise a displacement of 2.0
         * with configuration name V6 and null aspiration gives "2.0-liter V6 ", trimmed to
         * "2.0-liter V6". trim only strips the ends, so a blank configuration leaves two spaces
         * before the aspiration.
         */
        public String getDisplayName() {
            if (displacement <= 0) return "";

            return String.format("%s-liter %s %s"
                    , displacement
                    , configuration == null ? "" : configuration.getName() == null ? "" : configuration.getName()
                    , aspiration == null ? "" : aspiration).trim();
        }

        public class Configuration extends BaseItem {
        }
    }

    public class Transmission implements Serializable {
        public String id;
        public int speed;
        public String transmissionType;
        public String description;

        /**
         * Swaps the first number in description, which may be signed or decimal, for speed. For
         * example, "6-Speed Automatic" with speed 8 gives "8-Speed Automatic". A hyphen right
         * before the digits is part of the match. A description with no number comes back
         * unchanged.
         */
        public String getDisplayDescription() {
            Pattern p = Pattern.compile("-?\\d+(\\.\\d+)?");
            return p.matcher(description).replaceFirst(String.valueOf(speed));
        }
    }

    public class FuelType extends BaseItem {
        public double pricePerGallon;
        public String description;
    }

    public class BodyType extends BaseItem {
    }

    public class DriveWheels extends BaseItem {
    }
}
