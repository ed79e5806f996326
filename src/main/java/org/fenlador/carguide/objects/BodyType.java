/*
 * Body type item whose id and display name come from the car type fields; items sort by display
 * name, ignoring case, and compareTo casts its argument to BodyType.
 */
package org.fenlador.carguide.objects;

public class BodyType extends BaseItem {

    private int carTypeId;
    private String carTypeSlugName;
    private String carTypeName;

    @Override
    public long getId() {
        return carTypeId;
    }

    public String getDisplayName() {
        return carTypeName;
    }

    @Override
    public int compareTo(BaseItem model) {
        return this.getDisplayName().toLowerCase().compareTo(((BodyType) model).getDisplayName().toLowerCase());
    }
}
