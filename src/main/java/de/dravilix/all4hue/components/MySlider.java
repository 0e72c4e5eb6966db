/*
 * Horizontal slider view that draws a track and a round thumb. The thumb position is scaled from
 * value over the range 0 to maxValue. Touch handling starts a drag only when the press lands near
 * the thumb. While dragging, value follows the finger and the touch listener learns when dragging
 * starts and ends. On release, the release listener gets the final value, and a cancelled gesture
 * restores the value from the start of the drag.
 */
package de.dravilix.all4hue.components;


import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

public class MySlider extends View {

    private Context ctx = null;
    private GlobalData app = null;

    private int trackHeight = 10;
    private int maxValue = 254;
    private int value = 128;
    /**
     * Value saved at the start of a drag so that ACTION_CANCEL can restore it.
     */
    private int startValue = 128;

    private Drawable thumb = null;

    private boolean dragging = false;

    private void notifyTouch(boolean state) {
        if (touchListener != null) {
            touchListener.onTouchState(this, state);
        }
    }

    public interface SliderTouchListener {
        void onTouchState(MySlider slider, boolean isTouched);
    }
    private SliderTouchListener touchListener = null;

    public void setTouchListener(SliderTouchListener l) {
        touchListener = l;
    }

    public interface SliderReleaseListener {
        void onRelease(MySlider slider, int finalValue);
    }
    private SliderReleaseListener releaseListener = null;

    public void setReleaseListener(SliderReleaseListener l) {
        releaseListener = l;
    }

    private ColorDrawable trackActive = null;
    private ColorDrawable trackDisabled = null;

    private float density = 1.0f;

    private int thumbWidth = 24;

    /**
     * Caches the track height, the thumb drawable and its width, the density and the two track
     * drawables once, so onDraw does not load resources.
     */
    private void init(Context c) {
        ctx = c;
        app = (GlobalData)c.getApplicationContext();
        trackHeight = (int)c.getResources().getDimension(R.dimen.sliderTrackHeight);
        thumb = c.getResources().getDrawable(R.drawable.slider_thumb);
        trackActive = new ColorDrawable(Color.WHITE);
        trackDisabled = new ColorDrawable(getResources().getColor(R.color.colorDisabled));
        density = getResources().getDisplayMetrics().density;
        thumbWidth = thumb.getIntrinsicWidth();
    }

    public void setMaxValue(int max) {
        maxValue = max;
        invalidate();
    }

    /**
     * Only redraws. Neither listener is told, so programmatic changes are not reported as
     * releases.
     */
    public void setValue(int newValue) {
        value = newValue;
        invalidate();
    }

    public MySlider(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int color = Color.WHITE;
        if (!this.isEnabled()) {
            color = getResources().getColor(R.color.colorDisabled);
        }

        // Track
        int trackBuffer = (height - trackHeight) / 2;
        Drawable track = trackActive;
        if (!this.isEnabled()) {
            track = trackDisabled;
        }
        track.setBounds(0, trackBuffer, width, height - trackBuffer);
        track.draw(canvas);

        // Thumb
        int posx = (thumbWidth / 2) + (value * (width - thumbWidth) / maxValue) - thumbWidth / 2;
        int posy = (height / 2) - thumbWidth / 2;
        thumb.setBounds(posx, posy, posx + thumbWidth, posy + thumbWidth);
        thumb.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);
        if (!this.isEnabled()) {
            return false;
        }

        boolean hit = false;
        int action = event.getActionMasked();

        // Left edge of the thumb, clamped to the track
        int xMax = getWidth() - thumbWidth;
        // Centres the thumb under the finger, then clamps its left edge to the range 0 to xMax so
        // the scaled value stays in range.
        int newPosX = (int)event.getX() - thumbWidth / 2;
        if (newPosX < 0) newPosX = 0;
        if (newPosX > xMax) newPosX = xMax;

        if (action == MotionEvent.ACTION_DOWN) {

            // Check if newPosX hits the thumb
            int cx = newPosX - (thumbWidth / 2 + (value * xMax / maxValue));
            // Returning true here is what keeps MOVE and UP events coming to this view. A press
            // farther than one thumb width from the thumb is ignored.
            if (Math.abs(cx) < thumbWidth) {

                startValue = value;
                dragging = true;
                notifyTouch(true);
                // Keeps an enclosing scrolling parent from taking over the gesture while the thumb
                // is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

        } else if (action == MotionEvent.ACTION_MOVE) {

            if (dragging) {

                hit = true;
                // Inverse of the draw mapping. For example, xMax 200 and newPosX 100 give
                // 254*100/200 = 127.
                value = maxValue * newPosX / xMax;
                if (value < 0) value = 0;
                if (value > maxValue) value = maxValue;
                getParent().requestDisallowInterceptTouchEvent(true);
            }

        } else if (action == MotionEvent.ACTION_UP) {

            if (dragging) {

                dragging = false;
                value = maxValue * newPosX / xMax;
                if (value < 0) value = 0;
                if (value > maxValue) value = maxValue;
                notifyTouch(false);

                // Use custom callback to report the released value
                if (releaseListener != null) {
                    releaseListener.onRelease(this, value);
                }
                hit = true;
            }

        } else if (action == MotionEvent.ACTION_CANCEL) {

            if (dragging) {

                dragging = false;
                // A cancelled drag does not call the release listener and returns to the value
                // from the press.
                value = startValue;
                hit = true;
                notifyTouch(false);
            }
        }

        if (hit) {

            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraw so onDraw switches between the active and the disabled track and thumb colour.
        invalidate();
    }

}
