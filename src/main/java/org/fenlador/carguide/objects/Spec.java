/*
 * Pairs one spec descriptor, an enum constant implementing CarSpec, with a list of distinct text
 * values, and renders the pair as a row through the Rating base class. The descriptor decides the
 * label, whether the values count as present, how they are shown, the sort position and an
 * optional icon; Spec forwards each of those calls to it. General and frontal-crash-prevention
 * specs join all values with commas. Crash-safety specs show only the first value and treat empty
 * text, "NA" or non-positive numbers as absent. For star-rated crash specs with a value,
 * prepareView puts a star drawable after the value text.
 */
package org.fenlador.carguide.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.jetbrains.annotations.NotNull;

public class Spec extends Rating implements Comparable<Spec> {
    /**
     * Created on the first non-null value, so it stays null for a spec that never received one;
     * each descriptor's hasValue treats null as no value.
     */
    private List<String> mValues;
    private Spec.CarSpec mSpec;

    public Spec(CarSpec spec) {
        mSpec = spec;
    }

    /**
     * Skips null, drops duplicates by equals and keeps first-seen order. Adding "FWD", "AWD",
     * "FWD" leaves ["FWD", "AWD"]. Returns this so calls can be chained.
     */
    public Spec addValue(String value) {
        if (value == null) {
            return this;
        }
        if (mValues == null) {
            mValues = new ArrayList<>();
        }
        if (!mValues.contains(value)) {
            mValues.add(value);
        }
        return this;
    }

    /**
     * The list itself must be non-null, since the for-each loop dereferences it; addValue skips
     * null entries inside it.
     */
    public void addValues(List<String> values) {
        for (String s : values) {
            addValue(s);
        }
    }

    @Override
    public String getDisplayName() {
        // Labels come from the application-wide context rather than one passed in.
        return mSpec.getDisplayName(CarBuyerApplication.getContext());
    }

    public boolean hasValue() {
        return mSpec.hasValue(mValues);
    }

    @Override
    public String getDisplayValue() {
        return mSpec.getDisplayValue(mValues);
    }

    @Override
    public boolean equals(Object o) {
        // Compares descriptors only, so two specs with the same constant but different values are
        // equal.
        return o instanceof Spec && mSpec.equals(((Spec) o).mSpec);
    }

    @Override
    public int compareTo(@NotNull Spec another) {
        // Orders by the descriptor's enum ordinal, boxed to use Integer.compareTo. Constants from
        // different enums with the same ordinal compare as equal; GeneralSpec.TRIM_LINES and
        // CrashSafetySpec.IIHS_FRONT_SMALL are both 1.
        return ((Integer) this.mSpec.getOrdinal()).compareTo(another.mSpec.getOrdinal());
    }

    @Override
    public int getRowLayoutId() {
        // Crash-safety specs get their own row layout; every other descriptor uses the shared spec
        // row.
        return (mSpec instanceof Spec.CrashSafetySpec) ? R.layout.spec_crash_row : R.layout.spec_row;
    }

    @Override
    public View prepareView(final View ratingBaseRow) {
        View parent = super.prepareView(ratingBaseRow);
        // Only descriptors with a non-zero image resource, the NHTSA crash scores, touch the value
        // view's drawable.
        if (getImageResource() != 0) {
            TextView tv = (TextView) parent.findViewById(getRatingTextValueId());
            if (tv != null) {
                if (hasValue()) {
                    Drawable textStarDrawable = CarBuyerApplication.getContext().getResources().getDrawable(getImageResource());
                    if (null != textStarDrawable) {
                        // setCompoundDrawables draws with the drawable's current bounds, so they
                        // are set to its intrinsic size first. Without this step the star would
                        // have empty bounds and not appear.
                        textStarDrawable.setBounds(0, 0, textStarDrawable.getIntrinsicWidth(), textStarDrawable.getIntrinsicHeight());
                    }
                    tv.setCompoundDrawables(null, null, textStarDrawable, null);
                    tv.postInvalidate();
                } else {
                    // With no value the drawable slots are cleared, so the "--" text shows without
                    // a star.
                    tv.setCompoundDrawables(null, null, null, null);
                }
            }
        }
        return parent;
    }

    public int getImageResource() {
        return mSpec.getImageResource();
    }

    @Override
    public int getDividerLineId() {
        return R.id.spec_divider;
    }

    @Override
    public int getNameViewId() {
        return R.id.text_general_spec_name;
    }

    @Override
    public int getRatingBlobId() {
        return 0;
    }

    @Override
    public int getRatingDescriptionTextId() {
        return 0;
    }

    @Override
    public int getRatingTextValueId() {
        return R.id.text_general_spec_value;
    }

    /**
     * Contract every spec enum here fulfils. getOrdinal supplies the sort key used by
     * Spec.compareTo, and getImageResource returns 0 when no icon applies.
     */
    public interface CarSpec {
        public String getDisplayName(Context context);

        public boolean hasValue(List<String> values);

        public String getDisplayValue(List<String> values);

        public int getOrdinal();

        int getImageResource();
    }

    public enum GeneralSpec implements CarSpec {
        BODY_STYLES, TRIM_LINES, DRIVE_WHEELS, SEATING, ENGINES, TRANSMISSIONS;

        @Override
        public String getDisplayName(Context context) {
            // The switch names every constant, so the trailing null is returned only for a
            // constant added without a case.
            switch (this) {
                case BODY_STYLES:
                    return context.getString(R.string.spec_name_body_styles);
                case TRIM_LINES:
                    return context.getString(R.string.spec_name_trim_lines);
                case DRIVE_WHEELS:
                    return context.getString(R.string.spec_name_drive_wheels);
                case SEATING:
                    return context.getString(R.string.spec_name_standard_seating);
                case ENGINES:
                    return context.getString(R.string.spec_name_engines_available);
                case TRANSMISSIONS:
                    return context.getString(R.string.spec_name_transmissions_available);
            }
            return null;
        }

        @Override
        public boolean hasValue(List<String> values) {
            return values != null && !values.isEmpty();
        }

        @Override
        public String getDisplayValue(List<String> values) {
            // An empty or null list shows "--". Otherwise values are joined in insertion order
            // with ", ", so ["Sedan", "Coupe"] gives "Sedan, Coupe".
            if (!hasValue(values)) {
                return "--";
            }
            StringBuilder sb = new StringBuilder();
            for (String str : values) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(str);
            }
            return sb.toString();
        }

        @Override
        public int getOrdinal() {
            // Declaration order is the sort order (BODY_STYLES 0 through TRANSMISSIONS 5), so
            // reordering the constants reorders the displayed specs.
            return this.ordinal();
        }

        @Override
        public int getImageResource() {
            return 0;
        }
    }

    public enum FrontalCrashPreventionSpec implements CarSpec {

        FORWARD_COLLISION_WARNING,AUTO_BRAKES_CITY, AUTO_BRAKES_HIGHWAY;

        @Override
        public String getDisplayName(Context context) {
            switch (this) {
                case FORWARD_COLLISION_WARNING:
                    return context.getString(R.string.frontal_crash_prevention_forward_collision_warning);
                case AUTO_BRAKES_CITY:
                    return context.getString(R.string.frontal_crash_prevention_auto_brake_city);
                case AUTO_BRAKES_HIGHWAY:
                    return context.getString(R.string.frontal_crash_prevention_auto_brake_highway);
            }
            return null;
        }

        @Override
        public boolean hasValue(List<String> values) {
            // Same presence test and comma joining as GeneralSpec.
            return values != null && !values.isEmpty();
        }

        @Override
        public String getDisplayValue(List<String> values) {
            if (!hasValue(values)) {
                return "--";
            }
            StringBuilder sb = new StringBuilder();
            for (String str : values) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(str);
            }
            return sb.toString();
        }

        @Override
        public int getOrdinal() {
            return this.ordinal();
        }

        @Override
        public int getImageResource() {
            return 0;
        }
    }

    public enum CrashSafetySpec implements CarSpec {
        IIHS_FRONT, IIHS_FRONT_SMALL, IIHS_SIDE, IIHS_REAR, IIHS_ROOF,
        NHTSA_OVERALL, NHTSA_FRONTAL, NHTSA_FRONTAL_DRIVER, NHTSA_FRONTAL_FRONT_PASSENGER, NHTSA_SIDE, NHTSA_SIDE_DRIVER, NHTSA_SIDE_REAR_PASSENGER, NHTSA_POLE, NHTSA_2WD, NHTSA_4WD, DRL;

        @Override
        public String getDisplayName(Context context) {
            switch (this) {
                case IIHS_FRONT:
                    return context.getString(R.string.spec_name_iihs_front_moderate_overlap);
                case IIHS_FRONT_SMALL:
                    return context.getString(R.string.spec_name_iihs_front_small_overlap);
                case IIHS_REAR:
                    return context.getString(R.string.spec_name_iihs_rear_crash);
                case IIHS_SIDE:
                    return context.getString(R.string.spec_name_iihs_side_crash);
                case IIHS_ROOF:
                    return context.getString(R.string.spec_name_iihs_roof_crash);
                case NHTSA_OVERALL:
                    return context.getString(R.string.spec_name_nhtsa_overall_crash_score);
                case NHTSA_FRONTAL:
                    return context.getString(R.string.spec_name_nhtsa_overall_front_crash_score);
                case NHTSA_SIDE:
                    return context.getString(R.string.spec_name_nhtsa_overall_side_crash_score);
                case NHTSA_POLE:
                    return context.getString(R.string.spec_name_nhtsa_side_poll_crash);
                case NHTSA_2WD:
                    return context.getString(R.string.spec_name_nhtsa_rollover_2wd);
                case NHTSA_4WD:
                    return context.getString(R.string.spec_name_nhtsa_rollover_4wd);
                case DRL:
                    return context.getString(R.string.spec_name_drl);
                case NHTSA_SIDE_DRIVER:
                    return context.getString(R.string.spec_name_nhtsa_side_driver_crash_score);
                case NHTSA_SIDE_REAR_PASSENGER:
                    return context.getString(R.string.spec_name_nhtsa_side_rear_passenger_crash_score);
                case NHTSA_FRONTAL_DRIVER:
                    return context.getString(R.string.spec_name_front_driver_crash_score);
                case NHTSA_FRONTAL_FRONT_PASSENGER:
                    return context.getString(R.string.spec_name_front_passenger_crash_score);
            }
            return null;
        }

        @Override
        public boolean hasValue(List<String> values) {
            // Only the first value is examined. It counts as present when it is non-empty, not
            // "NA" in any letter case, and either non-numeric or a number above zero: "5" and
            // "Good" pass, while "0", "-1" and "na" fail.
            if (values == null || values.isEmpty()) {
                return false;
            }
            String val = values.get(0);
            return !StringUtils.isEmpty(val) && !val.equalsIgnoreCase("NA") && (!NumberUtils.isNumber(val) || NumberUtils.toDouble(val) > 0);
        }

        @Override
        public String getDisplayValue(List<String> values) {
            if (!(hasValue(values))) {
                return "--";
            }
            // Any later values are ignored; the first is shown verbatim.
            return values.get(0);
        }

        @Override
        public int getOrdinal() {
            return this.ordinal();
        }

        @Override
        public int getImageResource() {
            // The NHTSA scores fall through to the star icon; the IIHS ratings and DRL get 0 and
            // so no star in Spec.prepareView.
            switch (this) {
                case NHTSA_OVERALL:
                case NHTSA_FRONTAL:
                case NHTSA_SIDE:
                case NHTSA_POLE:
                case NHTSA_2WD:
                case NHTSA_4WD:
                case NHTSA_SIDE_DRIVER:
                case NHTSA_SIDE_REAR_PASSENGER:
                case NHTSA_FRONTAL_DRIVER:
                case NHTSA_FRONTAL_FRONT_PASSENGER:
                    return R.drawable.ic_star;
            }
            return 0;
        }
    }
}
