package org.fenlador.carguide.newapi.models;

import com.google.gson.Gson;

import java.util.List;

import org.fenlador.carguide.objects.Spec;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The crash safety and price texts of model details, from model years in the server's shape.
 */
public class ModelYearTest {

    private static ModelYear modelYear(String json) {
        // Gson's fromJson(String) reads leniently, so the single-quoted JSON in these tests
        // parses. Gson does not set fields that are missing from the JSON.
        return new Gson().fromJson(json, ModelYear.class);
    }

    /** The shown value of this crash safety row; the rows follow the order of the enum. */
    private static String crashSafety(ModelYear modelYear, Spec.CrashSafetySpec row) {
        // Looks the row up by enum ordinal. This works only while the list has one row for each
        // CrashSafetySpec constant, in the enum's order.
        return modelYear.getCrashAndSafetySpecs().get(row.ordinal()).getDisplayValue();
    }

    @Test
    public void crashSafetyShowsDashesForMissingResultsAndTheLightsFromTheEquipmentList() {
        // an IIHS test not done ("NA") and an NHTSA rating left out (0) have no value
        ModelYear rated = modelYear("{'crashTestRatings': [{'iihsFrontSmallOverlap': 'NA', 'iihsSideCrash': 'Marginal',"
                + " 'nhtsaOverallCrash': 4}], 'modelYearSafetySpecs': [{'safetySpecId': 306, 'safetySpecValueOption': 'Standard'},"
                + " {'safetySpecId': 501, 'safetySpecValueOption': 'n.a.'}, {'safetySpecId': 503, 'safetySpecValueOption': 'Optional'}]}");
        assertEquals("Marginal", crashSafety(rated, Spec.CrashSafetySpec.IIHS_SIDE));
        assertEquals("--", crashSafety(rated, Spec.CrashSafetySpec.IIHS_FRONT_SMALL));
        // A numeric NHTSA rating is shown as its plain digits, e.g. 4 gives "4".
        assertEquals("4", crashSafety(rated, Spec.CrashSafetySpec.NHTSA_OVERALL));
        assertEquals("--", crashSafety(rated, Spec.CrashSafetySpec.NHTSA_POLE));
        assertEquals("Standard", crashSafety(rated, Spec.CrashSafetySpec.DRL));
        List<Spec> prevention = rated.getFrontalCrashPreventionSpecs();
        assertEquals("--", prevention.get(Spec.FrontalCrashPreventionSpec.FORWARD_COLLISION_WARNING.ordinal()).getDisplayValue());
        assertEquals("Optional", prevention.get(Spec.FrontalCrashPreventionSpec.AUTO_BRAKES_CITY.ordinal()).getDisplayValue());
        // The list has a row for every FrontalCrashPreventionSpec constant, whether or not the
        // server sent that spec. A row that was not sent reads "--".
        assertEquals("--", prevention.get(Spec.FrontalCrashPreventionSpec.AUTO_BRAKES_HIGHWAY.ordinal()).getDisplayValue());

        // a year not crash-tested yet still has its equipment
        ModelYear notCrashTested = modelYear("{'modelYearSafetySpecs': [{'safetySpecId': 306, 'safetySpecValueOption': 'Standard'}]}");
        // With no crashTestRatings at all, the crash rows still exist and read "--", so the
        // ordinal lookup stays in range.
        assertEquals("--", crashSafety(notCrashTested, Spec.CrashSafetySpec.IIHS_FRONT));
        assertEquals("Standard", crashSafety(notCrashTested, Spec.CrashSafetySpec.DRL));
    }

    @Test
    public void thePriceRangeShowsTheEndsThatAreKnown() {
        assertEquals("$20,000 - $25,000", modelYear("{'price': {'defaultMsrpMin': 20000, 'defaultMsrpMax': 25000}}").getBaseMSRPRangeDisplayText());
        // An end of 0 counts as unknown, so only the other end is shown.
        assertEquals("$25,000", modelYear("{'price': {'defaultMsrpMin': 0, 'defaultMsrpMax': 25000}}").getBaseMSRPRangeDisplayText());
        assertEquals("$20,000", modelYear("{'price': {'defaultMsrpMin': 20000, 'defaultMsrpMax': 0}}").getBaseMSRPRangeDisplayText());
        // Equal ends show one price, not "$20,000 - $20,000". When both ends are unknown, the text
        // is "--".
        assertEquals("$20,000", modelYear("{'price': {'defaultMsrpMin': 20000, 'defaultMsrpMax': 20000}}").getBaseMSRPRangeDisplayText());
        assertEquals("--", modelYear("{'price': {'defaultMsrpMin': 0, 'defaultMsrpMax': 0}}").getBaseMSRPRangeDisplayText());
    }
}
