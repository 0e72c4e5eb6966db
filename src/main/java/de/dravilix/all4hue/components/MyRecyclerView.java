/*
 * RecyclerView that lays items out in a grid whose column count is its measured width divided by
 * android:columnWidth from XML or by setColumnWidth. A span-size lookup asks the ItemAdapter for
 * each position's view type, so some items take the whole row.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;

public class MyRecyclerView extends RecyclerView {

    private GridLayoutManager gridManager;
    /**
     * A value of -1 means no column width, so onMeasure leaves the span count unchanged.
     */
    private int columnWidth = -1;
    private int spanCount = 1;

    private void setupGrid(Context context, AttributeSet attrs) {

        if(attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Falls back to -1 when the attribute is missing.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        gridManager = new GridLayoutManager(getContext(), 1);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = getAdapter();
                // Items from any other adapter type get one span each.
                if (adapter instanceof ItemAdapter) {
                    ItemAdapter itemAdapter = (ItemAdapter) adapter;

                    switch (itemAdapter.getViewType(position)) {

                        case 0:
                            // uses the full row
                            return MyRecyclerView.this.spanCount;

                        case 2:
                            // may use the full row
                            boolean horizontalButtons = itemAdapter.getListItem( position ).isSelectable( itemAdapter.getSubIndex( position ) );

                            if( horizontalButtons )
                                return MyRecyclerView.this.spanCount;
                            else
                                return 1;

                        default:
                            // other are smaller
                            return 1;
                    }
                }
                return 1;    // Default
            }

        });

        setLayoutManager(gridManager);

    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context,attrs);

        setupGrid(context, attrs);

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if(columnWidth > 0) {
            // Example: a measured width of 1080 with columnWidth 300 gives 3 columns, and a width
            // below one column still gives 1.
            spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            gridManager.setSpanCount(spanCount);
        }
    }

    public void setColumnWidth(int width) {
        columnWidth = width;
        // The new width takes effect when onMeasure next runs.
        invalidate();
    }
}
