package de.dravilix.all4hue.effects.colorloop;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * Draws a horizontal gradient of previewColors across the full width, clamped at both ends.
 * previewColors must be set before resize runs.
 */
class ColorPreviewShaderFactory extends ShapeDrawable.ShaderFactory {
  int[] previewColors;

  @Override
  public Shader resize(final int width, final int height) {
    return new LinearGradient(0, 0, width, 0, previewColors, null, Shader.TileMode.CLAMP);
  }
}
