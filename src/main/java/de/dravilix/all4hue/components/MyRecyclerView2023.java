/*
 * RecyclerView that lays its items out with a flexbox manager in rows that wrap onto a new line
 * when the width runs out. The onMeasure override only delegates to RecyclerView.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

public class MyRecyclerView2023 extends RecyclerView {

    private FlexboxLayoutManager flexLayoutManager;

    private void setupLayout(Context context, AttributeSet attrs) {

        // getContext() returns the context passed to the constructor.
        flexLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW, FlexWrap.WRAP);

        setLayoutManager(flexLayoutManager);

    }

    public MyRecyclerView2023(Context context, AttributeSet attrs) {
        super(context,attrs);

        setupLayout(context, attrs);

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }


}
