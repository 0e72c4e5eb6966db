package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.prefs.PrefsReader;
import app.res.PrefKeys;
import app.theme.ColorAttrs;

/**
 * Lightens surface-colored backgrounds according to their elevation by
 * blending an overlay color and, optionally, an accent color on top.
 */
public class ElevationOverlay {
    /**
     * Alpha of the accent layer: round(255 × 0.02) = round(5.1) = 5 out of 255.
     */
    private static final int OVERLAY_LIMIT = (int) Math.round(255 * 0.02d);

    private final boolean enabled;
    private final int surfaceColor;
    private final int overlayColor;
    private final int surfaceAlpha; // opaque color that marks a surface, for detection
    private final float density;

    public ElevationOverlay(Context context) {
        this(
                PrefsReader.readBoolean(context, PrefKeys.ELEVATION_ENABLED, false),
                ColorAttrs.resolveAttrColor(context, PrefKeys.SURFACE_COLOR, 0),
                ColorAttrs.resolveAttrColor(context, PrefKeys.OVERLAY_COLOR, 0),
                ColorAttrs.resolveAttrColor(context, PrefKeys.SURFACE_ALPHA, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlay(boolean enabled, int surfaceColor, int overlayColor, int surfaceAlpha,
                     float density) {
        this.enabled = enabled;
        this.surfaceColor = surfaceColor;
        this.overlayColor = overlayColor;
        this.surfaceAlpha = surfaceAlpha;
        this.density = density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** True when {@code color} ignoring alpha equals the surface color. */
    private boolean isSurfaceColor(int color) {
        // Alpha is forced to opaque before comparing, so a translucent copy of the surfaceAlpha
        // color still counts as a surface.
        return ColorUtils.setAlphaComponent(color, 0xFF) == surfaceAlpha;
    }

    /** Overlay alpha ratio for {@code elevationDp} at the current density, capped at 1. */
    public float calculateOverlayAlpha(float elevationDp) {
        // Zero or negative density or elevation gives no overlay, which also avoids dividing by a
        // zero density.
        if (density <= 0 || elevationDp <= 0) {
            return 0f;
        }
        // Grows with the log of elevation over density; e.g. elevation 8 at density 2 gives 4.5 ×
        // ln 5 + 2 ≈ 9.24 %, a ratio of about 0.092.
        float alphaPercent = 4.5f * (float) Math.log1p(elevationDp / density) + 2f;
        return Math.min(alphaPercent / 100f, 1f);
    }

    /** Blends the overlay color over an opaque {@code surfaceColor}, keeping
     *  the original alpha. */
    public int blendOverlay(int surfaceColor, float elevationDp) {
        float overlayAlphaRatio = calculateOverlayAlpha(elevationDp);
        int alpha = Color.alpha(surfaceColor);
        int opaque = ColorUtils.setAlphaComponent(surfaceColor, 0xFF);
        // Uses the field surfaceColor, not the parameter of the same name that shadows it here.
        int blended = ColorAttrs.blendAlpha(opaque, this.surfaceColor, overlayAlphaRatio);
        // The accent layer is skipped at zero elevation or when the overlay color is 0.
        if (overlayAlphaRatio > 0 && this.overlayColor != 0) {
            blended = ColorAttrs.compositeColors(blended, ColorUtils.setAlphaComponent(overlayColor, OVERLAY_LIMIT));
        }
        // Puts back the caller's alpha, since the blending above worked on an opaque copy.
        return ColorUtils.setAlphaComponent(blended, alpha);
    }

    /**
     * Returns the overlaid color when overlays are enabled and {@code color}
     * is a surface color; otherwise returns {@code color} unchanged.
     */
    public int overlayIfSurface(int color, float elevationDp) {
        if (!enabled || !isSurfaceColor(color)) {
            return color;
        }
        return blendOverlay(color, elevationDp);
    }
}
