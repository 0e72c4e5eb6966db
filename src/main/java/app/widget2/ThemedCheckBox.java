/*
 * A checkbox that can tint its button with a four-state color list built from the theme's surface,
 * primary and on-surface colors. The constructor wraps the context with a theme overlay and reads
 * a styled attribute array. It applies an explicit button tint when one is set and records whether
 * theme colors are wanted. The theme tint list is built lazily and cached in materialTint.
 * onAttachedToWindow applies it only when requested and when c_2.b(this) returns null, and
 * setUseMaterialThemeColors applies or clears it on demand.
 */
package app.widget2;

import app.compat.CompatAttrs;
import app.overlay.ThemeOverlay;
import app.res.PrefKeys;
import app.res.ResourceIds;
import app.res.ThemeStyles;
import app.resources.ResourceColors;
import app.theme.ColorAttrs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.c_2;

import com.google.android.material.internal.r_2;

/**
 * CheckBox that can tint its button with colors resolved from the current theme.
 */
public class ThemedCheckBox extends v_2 {

  private static final int defaultStyle = ThemeStyles.themedCheckBox;

  /**
   * Row order must match the indices filled in getMaterialThemeColorsTintList: enabled checked,
   * enabled unchecked, disabled checked, disabled unchecked; a negated attribute means that state
   * is absent.
   */
  private static final int[][] stateColors =
      new int[][] {
              // Enabled states
              { android.R.attr.state_enabled, android.R.attr.state_checked },
              { android.R.attr.state_enabled, -android.R.attr.state_checked },
              // Disabled states
              { -android.R.attr.state_enabled, android.R.attr.state_checked },
              { -android.R.attr.state_enabled, -android.R.attr.state_checked }
      };

  /**
   * Built on first request and reused afterwards, so it reflects the theme colors resolved at that
   * moment.
   */
  private ColorStateList materialTint;

  private boolean useMaterialThemeColors;

  public ThemedCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, CompatAttrs.checkboxStyle);
  }

  public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyle), attrs,
            defStyleAttr);
    // Later lookups use the view's own context, the overlay-wrapped one passed to super, instead
    // of the caller's.
    context = getContext();

    TypedArray a =
        r_2.i(
            context,
            attrs,
            ResourceIds.themedCheckBox,
            defStyleAttr,
            defaultStyle);

    int colorBoxAttributeId = ResourceIds.themedCheckBoxButtonTint;
    if(a.hasValue(colorBoxAttributeId)) {
      c_2.d(
          this, ResourceColors.getColorStateList(context, a, colorBoxAttributeId));
    }
    // Defaults to false when the attribute is missing.
    useMaterialThemeColors = a.getBoolean(ResourceIds.themedCheckBoxUseMaterialThemeColors, false );

    // Recycled only after both attributes have been read.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTint != null) {
      return materialTint;
    }

    int colorSurface = ColorAttrs.resolveViewColor(this, CompatAttrs.colorSurface);
    int colorPrimary = ColorAttrs.resolveViewColor(this, PrefKeys.colorPrimary);
    int colorOnSurface = ColorAttrs.resolveViewColor(this, PrefKeys.colorOnSurface);

    int[] checkboxColorsList = new int[stateColors.length];
    // Checked and enabled uses full primary over surface; unchecked and enabled uses on-surface at
    // 0.54; both disabled states share on-surface at 0.38.
    checkboxColorsList[0] = ColorAttrs.blendAlpha(colorSurface, colorPrimary, 1.0f);
    checkboxColorsList[1] = ColorAttrs.blendAlpha(colorSurface, colorOnSurface, 0.54f);
    checkboxColorsList[2] = ColorAttrs.blendAlpha(colorSurface, colorOnSurface, 0.38f);
    checkboxColorsList[3] = ColorAttrs.blendAlpha(colorSurface, colorOnSurface, 0.38f);

    materialTint = new ColorStateList(stateColors, checkboxColorsList);
    return materialTint;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors && c_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Sets whether the button should be tinted with the theme colors.
   *
   * @param useMaterialThemeColors A boolean value indicating if the button should use
   *     the theme colors, or not.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false hands null to c_2.d instead of a list; the cached list is kept for a later
    // call with true.
    c_2.d(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
