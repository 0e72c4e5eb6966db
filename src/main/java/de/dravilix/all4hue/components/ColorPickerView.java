/*
 * Draws a circular hue/saturation wheel and tracks one chosen colour in the hsv array, which
 * setColor, touch handling, onDraw and getColor all read or write. onSizeChanged builds the wheel
 * shader for the current size, and onDraw paints it and places a marker from the stored hue and
 * saturation. Each touch rewrites the array and notifies the listener.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue, the distance from the centre the saturation.
 */
public class ColorPickerView extends View {
    public interface ColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint wheel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds hue in degrees, saturation 0..1 and value. A touch always resets value to 1, while
     * setColor can leave it lower until the next touch.
     */
    private final float[] hsv = { 0f, 0f, 1f };
    private ColorChangedListener listener = null;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(4f);
    }

    public void setOnColorChangedListener(ColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        // The view is square by default: the height follows the width unless the parent fixes the
        // height exactly.
        setMeasuredDimension(w, MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : w);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept at least 1 because RadialGradient rejects a radius of zero, which a 0x0 size would
        // otherwise give.
        float r = Math.max(1f, Math.min(w, h) / 2f);
        int[] hues = new int[7];
        // Seven stops at 0, 60, ..., 300 and again 0 degrees, since 360 % 360 is 0, close the
        // sweep back to red.
        for (int i = 0; i < 7; i++) hues[i] = Color.HSVToColor(new float[] { (i * 60) % 360, 1f, 1f });
        // The radial layer runs from opaque white at the centre to transparent at the edge and is
        // drawn over the sweep, so saturation rises with distance from the centre.
        wheel.setShader(new ComposeShader(new SweepGradient(w / 2f, h / 2f, hues, null),
                new RadialGradient(w / 2f, h / 2f, r, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP), PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, wheel);
        double a = Math.toRadians(hsv[0]);
        // White marker over strong colours, black near the pale centre, so it stays visible.
        marker.setColor(hsv[1] > 0.5f ? Color.WHITE : Color.BLACK);
        canvas.drawCircle(cx + (float) Math.cos(a) * hsv[1] * r, cy + (float) Math.sin(a) * hsv[1] * r, 12f, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, dx = event.getX() - cx, dy = event.getY() - cy;
        // Uses atan2 in screen coordinates, where y grows downward, so a touch straight below the
        // centre gives 90 degrees. Adding 360 before the modulo maps negative angles into 0..360.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Distance over radius, capped at 1 so that touches outside the wheel give full
        // saturation. The max with 1 avoids dividing by zero before layout.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / Math.max(1f, Math.min(cx, cy)));
        hsv[2] = 1f;
        invalidate();
        if (listener != null) listener.onColorChanged(getColor());
        return true;
    }
}
