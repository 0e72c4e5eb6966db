/*
 * Static helpers that turn theme attributes into colour ints or ColorStateLists, and that mix
 * colours. Attribute lookups go through PrefsReader. Each int colour read from a theme is then
 * produced by resolveTypedValue, which prefers a referenced colour resource over the value's
 * inline data. The mixing helpers scale alpha channels here and pass the arithmetic to x.a_2.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import app.resources.PrefsReader;

public abstract class ColorAttrs {

    /**
     * The requested alpha is scaled by the colour's own alpha rather than replacing it. A base
     * alpha of 255 with alpha 128 gives 128, and a base alpha of 128 with alpha 128 gives 64 after
     * integer division.
     */
    public static int withAlpha(int baseColor, int alpha) {
        return x.a_2.k(baseColor, (Color.alpha(baseColor) * alpha) / 255);
    }

    public static int resolveAttrColor(Context context, int attrResId, int fallbackColor) {
        Integer resolvedColor = findAttrColor(context, attrResId);
        // A null from findAttrColor means the attribute could not be resolved, and the fallback is
        // then returned.
        return resolvedColor != null ? resolvedColor : fallbackColor;
    }

    public static int resolveNamedColor(Context context, int styleId, String attrName) {
        return resolveTypedValue(context, PrefsReader.resolveRequiredAttribute(context, styleId, attrName));
    }

    public static int resolveViewColor(View view, int attrResId) {
        return resolveTypedValue(view.getContext(), PrefsReader.resolveViewAttribute(view, attrResId));
    }

    /**
     * Only the view's context is used, so this resolves against the context's theme, not through
     * resolveViewAttribute.
     */
    public static int resolveViewColorOr(View view, int attrResId, int fallbackColor) {
        return resolveAttrColor(view.getContext(), attrResId, fallbackColor);
    }

    public static Integer findAttrColor(Context context, int attrResId) {
        TypedValue typedValue = PrefsReader.resolveAttribute(context, attrResId);
        return typedValue != null ? resolveTypedValue(context, typedValue) : null;
    }

    public static ColorStateList getAttrColorStateList(Context context, int attrResId) {
        TypedValue typedValue = PrefsReader.resolveAttribute(context, attrResId);
        // Resolution order: a colour resource id gives the full state list, a nonzero inline value
        // gives a single-colour list, and anything else returns null. Inline data of 0, which is
        // transparent black, therefore also returns null.
        if (typedValue != null) {
            int colorResId = typedValue.resourceId;
            if (colorResId != 0) {
                return androidx.core.content.ContextCompat.getColorStateList(context, colorResId);
            }
            int colorValue = typedValue.data;
            if (colorValue != 0) {
                return ColorStateList.valueOf(colorValue);
            }
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // 0 is reported as not light without consulting x.a_2.d; any other colour is compared
        // against the 0.5 threshold.
        return color != 0 && x.a_2.d(color) > 0.5d;
    }

    public static int compositeColors(int foreground, int background) {
        // The arguments are passed on in the opposite order, background first.
        return x.a_2.g(background, foreground);
    }

    public static int blendAlpha(int targetColor, int sourceColor, float alphaRatio) {
        // The source alpha is scaled and rounded before compositing over the target; a source
        // alpha of 200 with a ratio of 0.5 becomes 100.
        return compositeColors(x.a_2.k(sourceColor, Math.round(Color.alpha(sourceColor) * alphaRatio)), targetColor);
    }

    public static int blendViewColors(View view, int targetAttrResId, int sourceAttrResId, float alphaRatio) {
        return blendAlpha(resolveViewColor(view, targetAttrResId), resolveViewColor(view, sourceAttrResId), alphaRatio);
    }

    private static int resolveTypedValue(Context context, TypedValue typedValue) {
        int colorResId = typedValue.resourceId;
        // A nonzero resourceId means the attribute refers to a colour resource, which is loaded
        // through ContextCompat; otherwise data already holds the colour int.
        return colorResId != 0 ? androidx.core.content.ContextCompat.getColor(context, colorResId) : typedValue.data;
    }
}
