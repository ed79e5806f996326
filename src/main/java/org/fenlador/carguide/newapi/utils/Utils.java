/*
 * Static helpers for choosing models, building generations, fading views, listing general specs,
 * filtering videos and cancelling requests. Selection runs pickBestNewModel or pickBestOldModel.
 * Both fold over the models using compareNewModelYearItems and the used-year pickers.
 * fillUsedYearsAndGenerationsInfo then attaches generations and used years to the chosen model.
 * The fade helpers give the view's animator an AnimationVisibilityAction, so visibility changes at
 * the proper end of the fade. The class has no fields, so no state is kept between calls.
 */
package org.fenlador.carguide.newapi.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.newapi.models.GenerationYear;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.models.ModelYearSpecs;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.objects.ModelGeneration;
import org.fenlador.carguide.objects.Spec;
import org.fenlador.carguide.objects.Video;

public class Utils {

    /**
     * Each model's newer and old year items are set as it is scanned. The best old-year item of
     * all models scanned so far goes onto the current winner. Because ties return null, two equal
     * candidates can reset the winner to null and the scan continues from there.
     */
    public static ModelItem pickBestNewModel(List<ModelItem> results) {
        ModelItem newModel = null;
        ModelItem.ModelYearItem oldModelYearItem = null;

        for (ModelItem model : results) {
            // The newer item is this model's best year marked new, or null when it has none.
            model.setNewerModelYearItem(pickNewerModelYear(model.getModelYears()));
            // The sort inside this call reorders the model's own year list into reverse natural
            // order.
            model.setOldModelYearItem(pickBestOldModelYearItem(model.getModelYears()));
            // Keeps the better of this model's used year and the running best from earlier models.
            oldModelYearItem = pickBestOldModelYearItem(model.getOldModelYearItem(), oldModelYearItem);
            newModel = chooseNewerModelItem(newModel, model);
            if (newModel != null) {
                // Overwrites the winner's per-model old year with the best used year across all
                // models scanned so far.
                newModel.setOldModelYearItem(oldModelYearItem);
            }
        }

        return newModel;
    }

    /**
     * Sorts the given list in place into reverse natural order and returns the first non-null item
     * marked used. It returns null for a null list or when no item is used.
     */
    private static ModelItem.ModelYearItem pickBestOldModelYearItem(List<ModelItem.ModelYearItem>
                                                                            modelYears) {
        if (modelYears == null) {
            return null;
        }

        Collections.sort(modelYears, Collections.reverseOrder());
        for (ModelItem.ModelYearItem modelYear : modelYears) {
            if (modelYear != null && modelYear.isUsed()) {
                return modelYear;
            }
        }

        return null;
    }

    /**
     * Copies the non-null arguments into a fresh list, so the sort in the list overload never
     * reorders caller data. For example, (null, x) reduces to x when x is used, and otherwise to
     * null.
     */
    private static ModelItem.ModelYearItem pickBestOldModelYearItem(
            ModelItem.ModelYearItem... modelYearItems) {
        if (modelYearItems == null || modelYearItems.length <= 0) {
            return null;
        }

        List<ModelItem.ModelYearItem> list = new ArrayList<>();
        for (ModelItem.ModelYearItem item : modelYearItems) {
            if (item != null) {
                list.add(item);
            }
        }

        return pickBestOldModelYearItem(list);
    }

    /**
     * Folds each model's best used year into one running best. That best is then placed as the old
     * year item on a new ModelItem. The result is null when no model has a used year, including
     * for an empty list.
     */
    public static ModelItem pickBestOldModel(List<ModelItem> models) {
        ModelItem oldModel;
        ModelItem.ModelYearItem modelYearItem = null;

        for (ModelItem model : models) {
            modelYearItem = pickBestOldModelYearItem(
                    pickBestOldModelYearItem(model.getModelYears()), modelYearItem);
        }

        if (modelYearItem != null) {
            oldModel = new ModelItem();
            oldModel.setOldModelYearItem(modelYearItem);
        } else {
            return null;
        }

        return oldModel;
    }

    /**
     * Folds the years pairwise through chooseNewerModelYearItem, and the result is either null or
     * a year marked new. A null current item yields to any new item. Once a new item is held, no
     * comparison returns zero, so it is never reset to null.
     */
    private static ModelItem.ModelYearItem pickNewerModelYear(List<ModelItem.ModelYearItem>
                                                                      modelYears) {
        ModelItem.ModelYearItem newerModelYear = null;

        if (modelYears == null || modelYears.isEmpty()) {
            return null;
        }

        for (ModelItem.ModelYearItem modelYear : modelYears) {
            newerModelYear = chooseNewerModelYearItem(newerModelYear, modelYear);
        }

        return newerModelYear;
    }

    /**
     * Compares the newer year items already set on the two models, and the model whose item ranks
     * higher is returned. A zero comparison returns null rather than either model.
     */
    private static ModelItem chooseNewerModelItem(ModelItem newModel, ModelItem model) {
        ModelItem.ModelYearItem newerModelItem = newModel != null ? newModel.getNewerModelYearItem() :
                null;
        ModelItem.ModelYearItem newerModelYearItemFromBackup = model != null ? model
                .getNewerModelYearItem() : null;

        int result = compareNewModelYearItems(newerModelItem, newerModelYearItemFromBackup);

        if (result > 0) {
            return newModel;
        } else if (result < 0) {
            return model;
        }

        return null;
    }

    /**
     * A new year beats a non-new or missing one, while two non-new or missing years tie at 0.
     * Between two new years, the one with tested or in-test cars wins, and after that the later
     * year wins. Equal years return -1, so both new and tested 2021 against 2021 gives -1, and
     * 2022 against 2021 gives 1.
     */
    private static int compareNewModelYearItems(ModelItem.ModelYearItem modelYearItem1,
                                                ModelItem.ModelYearItem modelYearItem2) {
        if (modelYearItem1 == null && modelYearItem2 == null) {
            return 0;
        } else if (modelYearItem1 == null) {
            return modelYearItem2.isNew() ? -1 : 0;
        } else if (modelYearItem2 == null) {
            return modelYearItem1.isNew() ? 1 : 0;
        } else if (modelYearItem1.isNew() && !modelYearItem2.isNew()) {
            return 1;
        } else if (modelYearItem2.isNew() && !modelYearItem1.isNew()) {
            return -1;
        } else if (!modelYearItem1.isNew() && !modelYearItem2.isNew()) {
            return 0;
        } else if (modelYearItem1.haveTestedOrInTestCars() &&
                !modelYearItem2.haveTestedOrInTestCars()) {
            return 1;
        } else if (modelYearItem2.haveTestedOrInTestCars() &&
                !modelYearItem1.haveTestedOrInTestCars()) {
            return -1;
        } else {
            return modelYearItem1.getYear() > modelYearItem2.getYear() ? 1 : -1;
        }
    }

    /**
     * Keeps the current item on a positive result, takes the candidate on a negative one, and
     * returns null on a tie.
     */
    private static ModelItem.ModelYearItem chooseNewerModelYearItem(ModelItem.ModelYearItem
                                                                            currentModelYear,
                                                                    ModelItem.ModelYearItem
                                                                            modelYearToSelect) {
        int result = compareNewModelYearItems(currentModelYear, modelYearToSelect);

        if (result > 0) {
            return currentModelYear;
        } else if (result < 0) {
            return modelYearToSelect;
        }

        return null;
    }

    /**
     * Builds one generation per model from its start and end years and records all of that model's
     * year ids. Only years that are used and not new become GenerationYear entries linked back to
     * the generation. Both lists are sorted in reverse natural order and stored on newModel, which
     * is changed in place and returned.
     */
    public static ModelItem fillUsedYearsAndGenerationsInfo(ModelItem newModel, List<ModelItem>
            fullModelsList) {
        List<GenerationYear> generationYears = new ArrayList<>();
        List<ModelGeneration> modelGenerations = new ArrayList<>();

        for (ModelItem model : fullModelsList) {
            ModelGeneration modelGeneration = new ModelGeneration();
            modelGeneration.setFirstYear(model.getModelGenerationStartYear());
            modelGeneration.setLastYear(model.getModelGenerationEndYear());
            // Equal positive years, for example 2015 and 2015, take the single-year string.
            // Different positive years fill the range scheme. A zero or negative year at either
            // end takes the current-generation string.
            if (modelGeneration.getFirstYear() > 0 && modelGeneration.getLastYear() > 0) {
                if (modelGeneration.getFirstYear() == modelGeneration.getLastYear()) {
                    modelGeneration.setName(CarBuyerApplication.getContext().getString(
                            R.string.year_generation_single_year,
                            modelGeneration.getFirstYear()));
                } else {
                    modelGeneration.setName(String.format(
                            Locale.US,
                            CarBuyerApplication.getContext().getString(R.string
                                    .year_generations_range_scheme),
                            modelGeneration.getFirstYear(),
                            modelGeneration.getLastYear()));
                }
            } else {
                modelGeneration.setName(CarBuyerApplication.getContext().getString(
                        R.string.year_generations_current));
            }
            modelGeneration.setMakeName(model.getMakeName());
            // Make, model name and id are taken from newModel, so every generation refers to the
            // chosen model.
            modelGeneration.setMakeName(newModel.getMakeName());
            modelGeneration.setModelName(newModel.getName());
            modelGeneration.setModelId(((int) newModel.getId()));

            List<GenerationYear> tempGenerationYears = new ArrayList<>();

            for (ModelItem.ModelYearItem modelYear : model.getModelYears()) {
                // Every year id is recorded here, including years that the used-year filter below
                // leaves out.
                modelGeneration.addYearIdToGeneration(modelYear.getModelYearId());
                if (!modelYear.isNew() && modelYear.isUsed()) {
                    GenerationYear generationYear = new GenerationYear();
                    generationYear.setYear(modelYear.getYear());
                    generationYear.setId(modelYear.getModelYearId());
                    generationYear.setModelGeneration(modelGeneration);
                    tempGenerationYears.add(generationYear);
                }
            }
            // A generation is kept only if it contributed at least one used year.
            if (!tempGenerationYears.isEmpty()) {
                generationYears.addAll(tempGenerationYears);
                modelGenerations.add(modelGeneration);
            }
        }

        Collections.sort(modelGenerations, Collections.reverseOrder());
        Collections.sort(generationYears, Collections.reverseOrder());
        newModel.setGenerationYears(generationYears);
        newModel.setModelGenerations(modelGenerations);

        return newModel;
    }

    public static void animateViewAlphaAppearance(View view, float fromAlpha, float toAlpha) {
        animateViewAlphaAppearance(view, fromAlpha, toAlpha, 0);
    }

    /**
     * A fade out (fromAlpha above toAlpha) sets GONE after the animation ends. A fade in, or equal
     * alphas, sets VISIBLE before it starts so the fade can be seen. For example, 1 to 0 hides the
     * view at the end, and 0 to 1 shows it at the start.
     */
    public static void animateViewAlphaAppearance(View view, float fromAlpha, float toAlpha,
                                                  int startDelay) {
        if (view == null) {
            return;
        }

        AnimationVisibilityAction animationEndAction = new AnimationVisibilityAction(view, fromAlpha
                > toAlpha ? View.GONE : View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Alpha is set first so the fade starts from fromAlpha instead of the view's current
            // value. The fade lasts 300 ms.
            view.setAlpha(fromAlpha);
            ViewPropertyAnimator animator = view.animate().alpha(toAlpha).setDuration(300);
            if (fromAlpha > toAlpha) {
                animator.withEndAction(animationEndAction);
            } else {
                animator.withStartAction(animationEndAction);
            }
            animator.setStartDelay(startDelay).start();
        } else {
            // Older devices only switch visibility without animating
            view.setVisibility(fromAlpha > toAlpha ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Adds one spec per general category and then sorts them with Spec's own ordering. The
     * returned order therefore follows that ordering, not the order of adding. Null input gives
     * null, not an empty list.
     */
    public static List<Spec> buildModelGeneralSpecs(ModelYearSpecs yearSpecs) {
        if (yearSpecs == null) {
            return null;
        }

        List<Spec> modelSpecs = new ArrayList<>();

        modelSpecs.add(buildSpec(Spec.GeneralSpec.BODY_STYLES, yearSpecs));
        modelSpecs.add(buildSpec(Spec.GeneralSpec.TRIM_LINES, yearSpecs));
        modelSpecs.add(buildSpec(Spec.GeneralSpec.DRIVE_WHEELS, yearSpecs));
        modelSpecs.add(buildSpec(Spec.GeneralSpec.ENGINES, yearSpecs));
        modelSpecs.add(buildSpec(Spec.GeneralSpec.TRANSMISSIONS, yearSpecs));
        modelSpecs.add(buildSpec(Spec.GeneralSpec.SEATING, yearSpecs));

        Collections.sort(modelSpecs);

        return modelSpecs;
    }

    /**
     * Each category reads its matching display value from yearSpecs. Null yearSpecs, or a category
     * not listed in the switch, returns the spec with no value added.
     */
    private static Spec buildSpec(Spec.GeneralSpec generalSpec, ModelYearSpecs yearSpecs) {
        Spec spec = new Spec(generalSpec);
        if (yearSpecs == null) {
            return spec;
        }

        switch (generalSpec) {
            case BODY_STYLES:
                return spec.addValue(yearSpecs.getBodyStylesDisplayValue());
            case TRIM_LINES:
                return spec.addValue(yearSpecs.getTrimsDisplayValue());
            case DRIVE_WHEELS:
                return spec.addValue(yearSpecs.getDriveWheelsDisplayValue());
            case ENGINES:
                return spec.addValue(yearSpecs.getEnginesDisplayValue());
            case TRANSMISSIONS:
                return spec.addValue(yearSpecs.getTransmissionsDisplayValue());
            case SEATING:
                return spec.addValue(yearSpecs.getSeatingDisplayValue());
            default:
                return spec;
        }
    }

    public static boolean isListNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Keeps videos, in input order, whose test-car ids include any requested id, and the break
     * stops a video from being added twice. Null or empty inputs give a new empty list. Videos
     * without custom fields or a testcarid are skipped.
     */
    public static List<Video> pickVideosByCarsIds(List<Video> videos, List<Integer> carsIds) {
        if (videos == null || videos.isEmpty() || carsIds == null || carsIds.isEmpty()) {
            return new ArrayList<>();
        }

        List<Video> targetVideos = new ArrayList<>();

        for (Video video : videos) {
            // Matches a whole id of the comma-separated testcarid, so car id 12 does not match "112".
            if (video.custom_fields == null || StringUtils.isEmpty(video.custom_fields.testcarid)) {
                continue;
            }

            for (int carId : carsIds) {
                if (video.getAllTestCarIDs().contains(carId)) {
                    targetVideos.add(video);
                    break;
                }
            }
        }

        return targetVideos;
    }

    /**
     * Applies the same filter as pickVideosByCarsIds to gallery items, and skips any item that is
     * not flagged as a video.
     */
    public static List<GalleryItem> pickVideoGalleryItemsByCarsIds(List<GalleryItem> items, List<Integer>
            carsIds) {
        if (items == null || items.isEmpty() || carsIds == null || carsIds.isEmpty()) {
            return new ArrayList<>();
        }

        List<GalleryItem> targetItems = new ArrayList<>();

        for (GalleryItem item : items) {
            if (!item.isVideo || item.video.custom_fields == null ||
                    StringUtils.isEmpty(item.video.custom_fields.testcarid)) {
                continue;
            }

            for (int carId : carsIds) {
                if (item.video.getAllTestCarIDs().contains(carId)) {
                    targetItems.add(item);
                    break;
                }
            }
        }

        return targetItems;
    }

    /**
     * Returns the number from the first tag that is exactly "order:" followed by digits, so
     * "order:3" gives 3 and "order:3x" is ignored. Integer.MAX_VALUE is returned when there are no
     * tags, no such tag, or digits too large for an int.
     */
    public static int getVideoPosition(Video video) {
        if (video.tags != null) {
            for (String tag : video.tags) {
                if (tag.matches("order:\\d+")) {
                    Matcher matcher = Pattern.compile("\\d+").matcher(tag);
                    if (matcher.find()) {
                        return NumberUtils.toInt(matcher.group(), Integer.MAX_VALUE);
                    }
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Cancels each request in turn. A null or empty array, and any null entries, are skipped.
     */
    public static void cancelRequests(CarHttpRequest<?>... requests) {
        if (requests == null || requests.length == 0) {
            return;
        }

        for (CarHttpRequest<?> request : requests) {
            cancelRequest(request);
        }
    }

    public static void cancelRequest(CarHttpRequest<?> request) {
        if (request != null) {
            request.cancelRequest();
        }
    }

    /**
     * A Runnable handed to the animator that sets a fixed visibility on its view when run. A null
     * view is ignored.
     */
    public static class AnimationVisibilityAction implements Runnable {
        View mViewToAction;
        int mVisibility;

        public AnimationVisibilityAction(View view, int visibility) {
            mViewToAction = view;
            mVisibility = visibility;
        }

        @Override
        public void run() {
            if (mViewToAction != null) {
                mViewToAction.setVisibility(mVisibility);
            }
        }
    }
}
