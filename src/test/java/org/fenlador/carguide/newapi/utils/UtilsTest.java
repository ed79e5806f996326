package org.fenlador.carguide.newapi.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.fenlador.carguide.newapi.models.ModelItem;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Which model year a model's details show as its new one and which as its used one, from the
 * model's generations as the server sends them (one item per generation, oldest first).
 */
public class UtilsTest {

    private static final int USED = 1, NEW = 2;
    private static final int NOT_TESTED = 1, IN_TEST = 2, TESTED = 3;

    private static String year(int year, int state, int testState) {
        return "{'modelYear': " + year + ", 'modelYearId': " + year + ", 'modelYearStates': {'modelYearStateId': "
                + state + "}, 'cars': [{'carId': 1, 'testState': {'testStateId': " + testState + "}}]}";
    }

    private static List<ModelItem> generations(String... modelYearsOfEach) {
        StringBuilder json = new StringBuilder("[");
        for (String modelYears : modelYearsOfEach) {
            json.append(json.length() > 1 ? ", " : "").append("{'modelYears': [").append(modelYears).append("]}");
        }
        return new Gson().fromJson(json.append("]").toString(), new TypeToken<List<ModelItem>>() {
        }.getType());
    }

    @Test
    public void theNewYearIsTheBestTestedOneAndTheUsedYearTheNewestOfAnyGeneration() {
        // an older generation with used years only, then the current one: a tested new year, a
        // newer one not tested yet, and no used year
        ModelItem picked = Utils.pickBestNewModel(generations(
                year(2018, USED, TESTED) + ", " + year(2020, USED, TESTED),
                year(2024, NEW, IN_TEST) + ", " + year(2025, NEW, NOT_TESTED)));

        assertEquals(2024, picked.getNewerModelYearItem().getYear());
        assertEquals(2020, picked.getOldModelYearItem().getYear());
    }

    @Test
    public void aModelWithoutNewYearsIsPickedByItsNewestUsedYear() {
        List<ModelItem> generations = generations(year(2019, USED, TESTED) + ", " + year(2016, USED, TESTED),
                year(2021, USED, NOT_TESTED));

        assertNull(Utils.pickBestNewModel(generations));
        ModelItem picked = Utils.pickBestOldModel(generations);
        assertNull(picked.getNewerModelYearItem());
        assertEquals(2021, picked.getOldModelYearItem().getYear());
    }
}
