/*
 * Serializable record of one model generation: its name, first and last year, make and model, and
 * the year ids added to it. isYearInGeneration tests a year against the inclusive first-to-last
 * range. Equality and hash use only lastYear, while ordering uses the later of the two years.
 */
package org.fenlador.carguide.objects;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ModelGeneration implements Comparable<ModelGeneration>, Serializable {
    private int firstYear;
    private int lastYear;
    private String name;
    private String mMakeName;
    private String mModelName;
    private int mModelId;
    private List<Integer> mYearIdsInGeneration;
    /**
     * A null or empty make or model name comes back as an empty string.
     */
    public String getMakeName() {
        return StringUtils.isNotEmpty(mMakeName) ? mMakeName : "";
    }

    public String getModelName() {
        return StringUtils.isNotEmpty(mModelName) ? mModelName : "";
    }

    public void setMakeName(String makeName) {
        this.mMakeName = makeName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public int getModelId() {
        return mModelId;
    }

    public void setModelId(int modelId) {
        this.mModelId = modelId;
    }

    /**
     * Re-adding an id moves it to the end instead of duplicating it, so adding 3, 5, 3 leaves [5,
     * 3]. Integer.valueOf makes remove drop the value rather than the element at that index.
     */
    public void addYearIdToGeneration(int year) {
        if(mYearIdsInGeneration == null) {
            mYearIdsInGeneration = new ArrayList<>();
        }
        if (mYearIdsInGeneration.contains(year)) mYearIdsInGeneration.remove(Integer.valueOf(year));
        mYearIdsInGeneration.add(year);
    }

    public List<Integer> getYearIdsForGeneration() {
        return mYearIdsInGeneration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFirstYear() {
        return firstYear;
    }

    public void setFirstYear(int firstYear) {
        this.firstYear = firstYear;
    }

    public int getLastYear() {
        return lastYear;
    }

    public void setLastYear(int yearTo) {
        this.lastYear = yearTo;
    }

    public boolean isYearInGeneration(int year) {
        return year >= firstYear && year <= lastYear;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only lastYear, so two generations ending in the same year are equal whatever
        // their names; o must be a ModelGeneration.
        return (Integer.valueOf(this.lastYear).equals(((ModelGeneration) o).lastYear));
    }

    @Override
    public int hashCode() {
        return lastYear;
    }

    @Override
    public int compareTo(@NonNull ModelGeneration another) {
        // Orders by the later of the two years. A 2010 to 2014 generation (key 2014) sorts before
        // 2012 to 2018 (key 2018), and the result is the same if first and last were set in
        // reverse.
        int value1 = Math.max(firstYear, lastYear);
        int value2 = Math.max(another.firstYear, another.lastYear);

        return Integer.valueOf(value1).compareTo(value2);
    }
}
