/*
 * Builds and checks ColorStateLists for ripple effects. createRippleColors reads three colors from
 * a source list, doubles each alpha through colorForState and blendAlpha, and maps them to the
 * selected, focused and fallback states. withDefaultColor turns null into a transparent list and
 * only inspects the rest. isInteractiveState tests a raw state array, and all members are static
 * with constant state arrays.
 */
package ui.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public abstract class StateColors {

	static final String TAG = StateColors.class.getSimpleName();

	private static final int[] ENABLED_PRESSED_STATE = {android.R.attr.state_enabled, android.R.attr.state_pressed};

	private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
	private static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
	private static final int[] SELECTED_STATE = {android.R.attr.state_selected};
	private static final int[] SELECTED_PRESSED_STATE = {android.R.attr.state_selected, android.R.attr.state_pressed};

	public static ColorStateList createRippleColors(ColorStateList colors) {
		// ColorStateList uses the first matching state set, so StateSet.NOTHING must stay last,
		// where it catches every state, including pressed-only.
		int[][] states = new int[][]{SELECTED_STATE, FOCUSED_STATE, StateSet.NOTHING};
		// Entries pair by index with states: selected takes the selected+pressed color, and the
		// fallback takes the pressed color.
		int[] colorList = new int[]{
				colorForState(colors, SELECTED_PRESSED_STATE)
				, colorForState(colors, FOCUSED_STATE)
				, colorForState(colors, PRESSED_STATE)
		};
		return new ColorStateList(states, colorList);
	}

	// Doubles the alpha of the color, capped at fully opaque
	private static int blendAlpha(int color) {
		// Example: alpha 64 becomes 128; alpha 200 gives 400, capped to 255.
		return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
	}

	private static int colorForState(ColorStateList cl, int[] states) {
		// A null list yields transparent, and doubling alpha 0 keeps it 0.
		int col = cl != null ? cl.getColorForState(states, cl.getDefaultColor()) : Color.TRANSPARENT;
		return blendAlpha(col);
	}

	public static ColorStateList withDefaultColor(ColorStateList colorStateList) {
		if (colorStateList == null) {
			return ColorStateList.valueOf(Color.TRANSPARENT);
		}

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
			// Warn if the default color is transparent while the pressed color is not
			if (Color.alpha(colorStateList.getDefaultColor()) == 0 && Color.alpha(colorStateList.getColorForState(ENABLED_PRESSED_STATE, 0)) != 0) {
				Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
			}
		}

		return colorStateList;
	}

	// True if the states contain enabled together with focused, pressed or hovered
	public static boolean isInteractiveState(int[] states) {
		boolean isEnabled = false;
		boolean isInteractive = false;
		for (int state : states) {
			if (state == android.R.attr.state_enabled) {
				isEnabled = true;
			} else if (state == android.R.attr.state_focused ||
					state == android.R.attr.state_pressed ||
					state == android.R.attr.state_hovered) {
				isInteractive = true;
			}
		}
		// Example: {enabled, pressed} is true, while {pressed} alone or {enabled} alone is false.
		return isEnabled && isInteractive;
	}

}
