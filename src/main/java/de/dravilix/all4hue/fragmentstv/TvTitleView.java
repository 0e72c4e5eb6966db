/*
 * Extends the leanback title bar with one extra TextView, added as a child that fills the view;
 * setDescription replaces its text.
 */
package de.dravilix.all4hue.fragmentstv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.leanback.widget.TitleView;

/**
 * Leanback title view with an extra description line for the bridge status
 */
public class TvTitleView extends TitleView {

    private final TextView description;

    public TvTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        description = new TextView(context);
        // The text starts at the leading edge and is centred vertically in the full-size child.
        description.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        addView(description, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDescription(String text) {
        description.setText(text);
    }
}
