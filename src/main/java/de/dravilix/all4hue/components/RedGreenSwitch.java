/*
 * Switch whose thumb and track take their colours from fixed red-switch colour resources. It
 * starts in the checked state. applyColors runs once from the constructor and sets the tint lists
 * for the checked state and every other state.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

import de.dravilix.all4hue.R;

public class RedGreenSwitch extends Switch {

    private void applyColors() {

        setChecked(true);

        int[][] states;
        int[] colors;

        // The checked entry must come first: a ColorStateList uses the first matching state set,
        // and the empty set matches every state.
        states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}};
        colors = new int[]{
                getResources().getColor(R.color.switchRedThumbColor),
                getResources().getColor(R.color.switchRedThumbBackground)};
        this.setThumbTintList(new ColorStateList(states, colors));

        states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}};
        colors = new int[]{
                getResources().getColor(R.color.switchRedTrackColor),
                getResources().getColor(R.color.switchRedTrackBackground)};
        this.setTrackTintList(new ColorStateList(states, colors));
    }

    public RedGreenSwitch(Context c, AttributeSet attrs) {
        super(c, attrs);
        applyColors();
    }
}
