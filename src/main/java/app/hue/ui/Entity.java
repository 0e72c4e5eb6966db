/*
 * Holds a named item with start and end dates. Its kind and detail are split from one
 * "kind#detail" string, and items sort by kind, ignoring case.
 */
package app.hue.ui;

import java.util.Date;

public class Entity implements Comparable {
    public String name = "";
    public String kind = "";
    public String detail = "";
    public Date startTime = new Date();
    public Date endTime;

    public Entity(String sName, String sKindandDetail, Date aStart, Date aEnd) {
        name = sName;
        startTime = aStart;
        endTime = aEnd;

        // parse detail text
        final char SEPARATOR = '#';
        // "light#kitchen" gives kind "light" and detail "kitchen"; "light#" leaves detail empty;
        // "#x" has j = 0, so the whole string becomes the kind.
        int j = sKindandDetail.indexOf(SEPARATOR);
        if (j > 0) {
            kind = sKindandDetail.substring(0,j);
            if (j+1 < sKindandDetail.length()) {
                detail = sKindandDetail.substring(j+1, sKindandDetail.length());
            }
        }
        else {
            kind = sKindandDetail;
        }
        // An empty detail is shown as "n/a", whichever branch ran.
        if (detail.length() == 0) detail="n/a";

        // current time
        Date d = new Date();
    }

    public int compareKind(Entity aRhs) {
        return kind.compareToIgnoreCase(aRhs.kind);
    }

    @Override
    public int compareTo(Object aRhs) {
        return compareKind((Entity) aRhs);
    }
}
