/*
 * Holds model-level data for one car model: its make name and id, generation span, model years,
 * model generations and generation years. The caller sets two chosen model-year entries, a newer
 * one and an old one. Recommendation status and whether old years exist are derived from those two
 * entries. The inner ModelYearItem carries year-level price, image, cars, states and expert
 * rating, and sorts by year. modelYears and the generation start and end years have getters here
 * but no setters.
 */
package org.fenlador.carguide.newapi.models;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.objects.ModelGeneration;

public class ModelItem extends BaseItem {


    /**
     * The newer year entry set by the caller. isRecommended reads it, and a null here means not
     * recommended.
     */
    private ModelYearItem mNewerModelYearItem;
    private ModelYearItem mOldModelYearItem;
    private int modelGenerationId;
    private int modelGenerationStartYear;
    private int modelGenerationEndYear;
    private List<ModelYearItem> modelYears;
    private List<ModelGeneration> mModelGenerations;
    private List<GenerationYear> mGenerationYears;
    private String mMakeName;
    private int mMakeId;


    public void setNewerModelYearItem(ModelYearItem modelYearItem) {
        mNewerModelYearItem = modelYearItem;
    }

    public ModelYearItem getNewerModelYearItem() {
        return mNewerModelYearItem;
    }

    /**
     * True only when the newer year is set, has expert ratings, and that rating's flag is "Y" in
     * any case. A null at any step yields false instead of throwing.
     */
    public boolean isRecommended() {
        return mNewerModelYearItem != null && mNewerModelYearItem.expertRatings != null && mNewerModelYearItem.expertRatings.isRecommended();
    }

    public List<ModelYearItem> getModelYears() {
        return modelYears;
    }

    public void setMakeName(String makeName) {
        mMakeName = makeName;
    }

    public String getMakeName() {
        return mMakeName;
    }

    public int getMakeId() {
        return mMakeId;
    }

    public void setMakeId(int makeId) {
        mMakeId = makeId;
    }

    /**
     * A non-static inner class, so every instance belongs to an enclosing ModelItem. Instances
     * compare by year alone, so sorting a list of them orders it by year, oldest first.
     */
    public class ModelYearItem implements Serializable, Comparable<ModelYearItem> {

        private int modelYear;

        private int modelYearId;
        private List<Car> cars;
        private ExpertRatings expertRatings;
        private ImageURL imgUrl;

        private Price price;
        private ModelYearState modelYearStates;


        public int getModelYearId() {
            return modelYearId;
        }

        public Price getPrice() {
            return price;
        }

        public boolean hasImage() {
            return imgUrl != null && !imgUrl.isNullImage();
        }

        /**
         * Converts the screen width to dp by dividing pixels by density, with density floored at
         * 1.0. For example, 1080 px at density 3.0 gives 360 dp, while 800 px at density 0.75
         * stays 800. Any RuntimeException from the metrics lookup or the link building falls back
         * to the unsized original link. Without an image the result is null either way.
         */
        public String getImageLinkForCurrentScreenDPWidth() {
            String imageLink = null;
            try {
                Resources resources = CarBuyerApplication.getContext().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                int screenWidthDP = (int) (metrics.widthPixels / Math.max(metrics.density, 1.0f));
                imageLink = hasImage() ? imgUrl.buildLinkForWidth(screenWidthDP) : imageLink;
            } catch (RuntimeException e) {
                imageLink = hasImage() ? imgUrl.buildOriginalLink() : imageLink;
            }
            return imageLink;
        }

        /**
         * Returns "--" when no price is present. Otherwise the formatting is delegated to Price.
         */
        public String getBaseMSRPRangeDisplayText() {
            return price != null ? price.getBaseMSRPRangeDisplayText() : "--";
        }

        /**
         * Returns the first car flagged as default, or else the first car in the list. Returns
         * null for a null or empty list.
         */
        public Car getDefaultCar() {
            if (cars == null || cars.isEmpty()) {
                return null;
            }

            for (Car car : cars) {
                if (car.isCarDefault()) {
                    return car;
                }
            }

            return cars.get(0);
        }

        public boolean isNew() {
            return modelYearStates != null && modelYearStates.isNew();
        }

        public boolean isUsed() {
            return modelYearStates != null && modelYearStates.isUsed();
        }

        /**
         * True as soon as any non-null car is tested or in test. Null entries are skipped, and a
         * null or empty list gives false.
         */
        public boolean haveTestedOrInTestCars() {
            if (cars == null || cars.isEmpty()) {
                return false;
            }

            for (Car car : cars) {
                if (car != null && (car.isTested() || car.isInTest())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * The recommendation arrives as a string flag, and only "Y" in any case counts as
         * recommended.
         */
        private class ExpertRatings implements Serializable {

            private String isRecommended;

            private boolean isRecommended() {
                return StringUtils.isNotEmpty(isRecommended) && isRecommended.equalsIgnoreCase("Y");
            }
        }

        public int getYear() {
            return modelYear;
        }

        /**
         * Orders ascending by year. For example, 2018 against 2020 gives a negative result, and
         * two items with the same year compare as 0 whatever their other fields.
         */
        @Override
        public int compareTo(@NonNull ModelYearItem compareModelItem) {
            return Integer.valueOf(modelYear).compareTo(compareModelItem.modelYear);
        }

    }

    public void setOldModelYearItem(ModelYearItem modelYearItem) {
        mOldModelYearItem = modelYearItem;
    }

    public ModelYearItem getOldModelYearItem() {
        return mOldModelYearItem;
    }

    /**
     * True just when an old year entry has been set through setOldModelYearItem.
     */
    public boolean haveOldYears()
    {
        return mOldModelYearItem != null;
    }

    public int getModelGenerationStartYear() {
        return modelGenerationStartYear;
    }

    public int getModelGenerationEndYear() {
        return modelGenerationEndYear;
    }

    public List<ModelGeneration> getModelGenerations() {
        return mModelGenerations;
    }

    public void setModelGenerations(List<ModelGeneration> modelGenerations) {
        mModelGenerations = modelGenerations;
    }

    public List<GenerationYear> getGenerationYears() {
        return mGenerationYears;
    }

    public void setGenerationYears(List<GenerationYear> generationYears) {
        mGenerationYears = generationYears;
    }
}
