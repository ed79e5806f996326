package org.fenlador.carguide.objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class VRVideoInfo {

    public long mLastTimeUpdated;

    public String name;
    public String link;
    public long length;
    public long size;
    public String md5;

    public boolean isOutDated() {
        DateTimeComparator dateComparator = DateTimeComparator.getInstance();
        // The info counts as outdated once a week after the last update is before now.
        DateTime weekAfterUpdate = new DateTime(mLastTimeUpdated);
        weekAfterUpdate = weekAfterUpdate.plusDays(7);
        DateTime now = DateTime.now();
        return dateComparator.compare(weekAfterUpdate, now) < 0;
    }

}
