/*
 * Adds the same spacing on all four sides of every RecyclerView item, so neighbouring items sit
 * twice that far apart: a spacing of 8 gives 16 between items and 8 at the edges.
 */
package app.hue.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingDecoration(int i_spacing)
    {
        spacing=i_spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing,spacing,spacing,spacing);
    }
}
