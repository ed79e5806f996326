package org.fenlador.carguide.objects;

import java.io.Serializable;

/**
 * Common base of the listed items: an id and a name, filled by Gson from "id"/"name" or set by
 * the code, and sorted by name without regard to case.
 */
public class BaseItem implements Serializable, Comparable<BaseItem> {

    protected long id;
    protected String name;

    public BaseItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * "audi" and "Audi" compare as 0. toLowerCase follows the device's default locale.
     */
    @Override
    public int compareTo(BaseItem item) {
        // Both names must be non-null, or this throws.
        return getName().toLowerCase().compareTo(item.getName().toLowerCase());
    }
}
