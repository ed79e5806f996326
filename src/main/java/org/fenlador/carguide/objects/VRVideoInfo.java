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
        // The name weekAgo is misleading: it holds the last update time plus seven days. The info
        // counts as outdated once that moment is before now, that is after more than a week.
        DateTime weekAgo = new DateTime(mLastTimeUpdated);
        weekAgo = weekAgo.plusDays(7);
        DateTime now = DateTime.now();
        return dateComparator.compare(weekAgo, now) < 0;
    }

}
