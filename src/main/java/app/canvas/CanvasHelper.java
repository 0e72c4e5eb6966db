/*
 * Wraps Canvas.saveLayerAlpha in a static call that returns its save count, and declares a
 * callback type for drawing onto a canvas.
 */
package app.canvas;

import android.graphics.Canvas;

/**
 * Proxy for canvas method <code>saveLayerAlpha</code>
 */
public abstract class CanvasHelper {
	public static int saveLayer(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
		return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
	}

	public interface CanvasDrawer {
		void draw(Canvas canvas);
	}
}
