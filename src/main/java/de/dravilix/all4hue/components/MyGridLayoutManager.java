/*
 * Grid layout manager built with a null context and one span.
 */
package de.dravilix.all4hue.components;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    protected MyGridLayoutManager() {
        super(null,1);

    }

}
