/*
 * Paints soft shadows onto a Canvas: a radial gradient wedge for rounded corners and a linear
 * gradient band for straight edges, both fading through three alpha levels of one base color.
 * setColor derives those levels and also colors the fill paint callers get from getPaint. The
 * gradient color and position arrays are static and rewritten on each draw call, so their contents
 * are only meaningful during a single call. Both draw methods change the caller's RectF in place.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private final Path arcPath = new Path();
    private final Paint clearPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint arcPaint;
    private final Paint rectPaint;
    /**
     * Shared by all instances; filled just before each gradient is built.
     */
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[]{0.0F, 0.5F, 1.0F};
    private static final int[] radialColors = new int[4];
    /**
     * Entries 1 and 2 are rewritten per arc from the shadow radius; 0 and 3 stay at 0 and 1.
     */
    private static final float[] radialPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    private int startColor;
    private int middleColor;
    private int endColor;

    public ShadowRenderer() {
        this(-16777216);
    }

    public ShadowRenderer(int color) {
        this.setColor(color);
        // A fully transparent paint leaves pixels unchanged when drawn.
        this.clearPaint.setColor(0);
        this.arcPaint = new Paint(4);
        this.arcPaint.setStyle(Paint.Style.FILL);
        // rectPaint copies arcPaint's flags and fill style but gets its own shader later.
        this.rectPaint = new Paint(this.arcPaint);
    }

    public void drawArcShadow(Canvas canvas, Matrix transform, RectF bounds, int shadowRadius, float startAngle, float sweepAngle) {
        // A negative sweep takes the reversed color order and skips building the wedge path, the
        // inset and the clip.
        boolean isReversePath = sweepAngle < 0.0F;
        Path shadowPath = this.arcPath;
        if (isReversePath) {
            radialColors[0] = 0;
            radialColors[1] = this.endColor;
            radialColors[2] = this.middleColor;
            radialColors[3] = this.startColor;
        } else {
            shadowPath.rewind();
            shadowPath.moveTo(bounds.centerX(), bounds.centerY());
            shadowPath.arcTo(bounds, startAngle, sweepAngle);
            shadowPath.close();
            // Grows bounds by shadowRadius on every side; e.g. bounds 100 wide with radius 10
            // become 120 wide.
            float emboss = (float)(-shadowRadius);
            bounds.inset(emboss, emboss);
            radialColors[0] = 0;
            radialColors[1] = this.startColor;
            radialColors[2] = this.middleColor;
            radialColors[3] = this.endColor;
        }

        float radius = bounds.width() / 2.0F;
        // A zero or negative width would make cornerRatio divide by zero, so nothing is drawn.
        if (radius <= 0.0F) {
            return;
        }
        // E.g. width 120 gives radius 60; shadowRadius 10 gives cornerRatio 1 - 10/60 ≈ 0.833 and
        // a middle stop of ≈ 0.917, so the fade from startColor to endColor spans the outer 10
        // pixels.
        float cornerRatio = 1.0F - (float)shadowRadius / radius;
        radialPositions[1] = cornerRatio;
        radialPositions[2] = cornerRatio + (1.0F - cornerRatio) / 2.0F;

        RadialGradient radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
        this.arcPaint.setShader(radialGradient);
        canvas.save();
        canvas.concat(transform);
        // Scales the y axis by height over width, so non-square bounds get an elliptical shadow;
        // square bounds scale by 1.
        canvas.scale(1.0F, bounds.height() / bounds.width());
        if (!isReversePath) {
            // Cutting out the original wedge keeps the shadow from painting under the shape
            // itself; save and restore confine the clip and transform to this call.
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawPath(shadowPath, this.clearPaint);
        }

        canvas.drawArc(bounds, startAngle, sweepAngle, true, this.arcPaint);
        canvas.restore();
    }

    public void drawLinearShadow(Canvas canvas, Matrix transform, RectF bounds, int offset) {
        // Grows the rect downward by offset, then shifts it up by offset, so the top moves up
        // while the bottom stays put; e.g. top 50, bottom 60, offset 10 becomes top 40, bottom 60.
        bounds.bottom += offset;
        bounds.offset(0.0F, (float)(-offset));
        // Colors run from endColor at the top to startColor at the bottom, so the band is darkest
        // at its bottom edge.
        linearColors[0] = this.endColor;
        linearColors[1] = this.middleColor;
        linearColors[2] = this.startColor;

        LinearGradient linearGradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP);
        this.rectPaint.setShader(linearGradient);
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(bounds, this.rectPaint);
        canvas.restore();
    }

    public Paint getPaint() {
        return this.fillPaint;
    }

    public void setColor(int color) {
        // Alpha 68, 20 and 0 out of 255 give the dark, middle and clear stops; the color's own
        // alpha is replaced.
        this.startColor = ColorUtils.setAlphaComponent(color, 68);
        this.middleColor = ColorUtils.setAlphaComponent(color, 20);
        this.endColor = ColorUtils.setAlphaComponent(color, 0);
        this.fillPaint.setColor(this.startColor);
    }
}
