/*
 * Models a reply listing makes, each with its models and each model with its model years, and
 * offers lookups by id down that tree. Lookups build a probe object holding only the id and call
 * List.indexOf, which works because equals compares ids alone. The hasX checks guard every lookup,
 * so a missing or empty list gives null or false.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class KeysResponse implements Serializable {
    private List<MakeItem> response = null;

    public boolean hasMakeItems(){
        return response != null && !response.isEmpty();
    }

    /**
     * A non-positive id or an empty list gives null. Otherwise the first make whose id matches is
     * returned.
     */
    public MakeItem getMakeItemById(int makeId){
        MakeItem resultMakeItem = null;
        if(hasMakeItems() && makeId > 0){
            final MakeItem make = new MakeItem();
            make.makeId = makeId;
            
            int index = response.indexOf(make);
            if(index >= 0)
                resultMakeItem = response.get(index);
        }
        return resultMakeItem;
    }


    public static class MakeItem implements Serializable{
        private String makeName;
        private int makeId;
        private String slugMakeName;
        private List<ModelItem> models = null;

        public int getMakeId() {
            return makeId;
        }

        public String getMakeName() {
            return makeName;
        }

        /**
         * Only makeId matters, so a probe holding just the id matches a full item.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof MakeItem && this.makeId == ((MakeItem) o).makeId;
        }

        /**
         * Kept consistent with equals: id 5 hashes to 31 + 5 = 36.
         */
        @Override
        public int hashCode() {
            return Arrays.hashCode(new int[]{makeId});
        }

        public boolean hasModelItems(){
            return models != null && !models.isEmpty();
        }

        /**
         * The same probe-and-indexOf lookup as for makes, matching on modelId alone.
         */
        public ModelItem getModelItemByModelId(int modelId){
            ModelItem resultModelItem = null;
            if(hasModelItems() && modelId > 0){
                final ModelItem modelItem = new ModelItem();
                modelItem.modelId = modelId;

                int index = models.indexOf(modelItem);
                if(index >= 0)
                    resultModelItem = models.get(index);
            }
            return resultModelItem;
        }

        public List<ModelItem> getAllModelItems(){
            return models;
        }
    }

    public static class ModelItem implements Serializable{
        private String modelName;
        private int modelId;
        private String slugModelName;
        private List<ModelYearResponseItem> modelYears = null;

        public int getModelId() {
            return modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public boolean hasModelYears(){
            return modelYears != null && !modelYears.isEmpty();
        }

        /**
         * Returns the first model year that has a state and reports itself new, or null.
         * hasNewModelYear applies the same test but returns a flag.
         */
        public ModelYearResponseItem getNewModelYearItem(){
            if(!hasModelYears())  return  null;
            for(ModelYearResponseItem item: modelYears){
                if(item.hasState() && item.isNew()) return item;
            }
            return  null;
        }

        public boolean hasNewModelYear(){
            if(!hasModelYears())  return  false;
            for(ModelYearResponseItem item: modelYears){
                if(item.hasState() && item.isNew())
                    return true;
            }
            return  false;
        }

        /**
         * Equality and hash use modelId only.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof ModelItem && this.modelId == ((ModelItem)o).modelId;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new int[]{modelId});
        }
    }
}
