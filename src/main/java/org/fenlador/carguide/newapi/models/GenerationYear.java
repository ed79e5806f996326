/*
 * Pairs a model year with its model generation as a BaseItem, keeping the item name equal to the
 * year text. Items order by year, ascending.
 */
package org.fenlador.carguide.newapi.models;

import java.util.Locale;

import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.objects.ModelGeneration;

public class GenerationYear extends BaseItem {
    private int year;
    private ModelGeneration mModelGeneration;

    public int getYear() {
        return year;
    }

    /**
     * Also sets the BaseItem name, so the year must be set through this method for the name to
     * match.
     */
    public void setYear(int year) {
        this.year = year;
        setName(String.valueOf(this.year));
    }

    public ModelGeneration getModelGeneration() {
        return mModelGeneration;
    }

    public void setModelGeneration(ModelGeneration modelGeneration) {
        this.mModelGeneration = modelGeneration;
    }

    /**
     * Without a generation, the format leaves the year plus a trailing space, which trim removes.
     */
    public String getFullModelYearDisplayName(){
        return String.format(Locale.US, "%d %s", year, mModelGeneration != null ? (mModelGeneration.getMakeName() +  " " + mModelGeneration.getModelName()) : "").trim();
    }

    public int getModelId(){
        return mModelGeneration.getModelId();
    }

    /**
     * Any other BaseItem type compares as greater.
     */
    @Override
    public int compareTo(BaseItem o) {
        if(o instanceof GenerationYear){
            Integer year = this.year;
            return year.compareTo(((GenerationYear)o).year);
        }else{
            return 1;
        }
    }

}
