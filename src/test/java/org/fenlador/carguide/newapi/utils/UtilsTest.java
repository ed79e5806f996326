package org.fenlador.carguide.newapi.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.objects.Video;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Which model year a model's details show as its new one and which as its used one, from the
 * model's generations as the server sends them (one item per generation, oldest first); and which
 * videos belong to a used model's cars.
 */
public class UtilsTest {

    /**
     * These ids go into modelYearStateId and testStateId of the generated JSON. The picks see the
     * states only through them.
     */
    private static final int USED = 1, NEW = 2;
    private static final int NOT_TESTED = 1, IN_TEST = 2, TESTED = 3;

    /**
     * Builds one model year with a single car. modelYearId repeats the year, so ids stay unique
     * within a test.
     */
    private static String year(int year, int state, int testState) {
        return "{'modelYear': " + year + ", 'modelYearId': " + year + ", 'modelYearStates': {'modelYearStateId': "
                + state + "}, 'cars': [{'carId': 1, 'testState': {'testStateId': " + testState + "}}]}";
    }

    /**
     * Gives one ModelItem per argument, in the order given. The first argument is therefore the
     * oldest generation.
     */
    private static List<ModelItem> generations(String... modelYearsOfEach) {
        StringBuilder json = new StringBuilder("[");
        for (String modelYears : modelYearsOfEach) {
            // A length over 1 means an item already follows the "[", so every item but the first
            // gets a ", " before it.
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

        // 2024 wins over the newer 2025 because it is in test and 2025 is not tested.
        assertEquals(2024, picked.getNewerModelYearItem().getYear());
        // The used year comes from the older generation, since the current one has no used year.
        assertEquals(2020, picked.getOldModelYearItem().getYear());
    }

    @Test
    public void aModelWithoutNewYearsIsPickedByItsNewestUsedYear() {
        List<ModelItem> generations = generations(year(2019, USED, TESTED) + ", " + year(2016, USED, TESTED),
                year(2021, USED, NOT_TESTED));

        // No generation has a NEW year, so the new pick is null.
        assertNull(Utils.pickBestNewModel(generations));
        ModelItem picked = Utils.pickBestOldModel(generations);
        assertNull(picked.getNewerModelYearItem());
        // 2021 wins on year alone even though it is untested. The first generation lists 2019
        // before 2016, so the pick compares years, not positions.
        assertEquals(2021, picked.getOldModelYearItem().getYear());
    }

    @Test
    public void aVideoBelongsToTheCarsOfItsWholeTestCarIds() {
        // testcarid is a comma-separated string. "112" contains "12" as text but must not match,
        // so ids are compared whole.
        List<Video> videos = new Gson().fromJson("[{'name': 'other car', 'custom_fields': {'testcarid': '112'}},"
                + " {'name': 'this car', 'custom_fields': {'testcarid': '34,12'}}]", new TypeToken<List<Video>>() {
        }.getType());
        List<Integer> carIds = Collections.singletonList(12);

        List<Video> picked = Utils.pickVideosByCarsIds(videos, carIds);
        assertEquals(1, picked.size());
        // The picked list holds the same Video objects, not copies.
        assertSame(videos.get(1), picked.get(0));

        GalleryItem other = new GalleryItem(), own = new GalleryItem();
        other.isVideo = own.isVideo = true;
        other.video = videos.get(0);
        own.video = videos.get(1);
        // Gallery items are picked through their video's testcarid in the same way.
        List<GalleryItem> pickedItems = Utils.pickVideoGalleryItemsByCarsIds(Arrays.asList(other, own), carIds);
        assertEquals(1, pickedItems.size());
        assertSame(own, pickedItems.get(0));
    }
}
