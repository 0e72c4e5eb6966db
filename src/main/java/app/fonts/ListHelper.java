/*
 * Puts the given object into a one-element array and passes it to ArrayToList.asList.
 */
package app.fonts;

import app.util.ArrayToList;

import java.util.List;

public abstract class ListHelper {
    public static List toList(Object arr) {
        return ArrayToList.asList(new Object[]{ arr });
    }
}
