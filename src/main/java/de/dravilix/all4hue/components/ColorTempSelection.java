package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.hue.ui.ColorTempPicker;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * ColorPicker view
 * 
 */
public class ColorTempSelection extends View {

    /**
     * Listener type for color temperature changes (not used by this view)
     */
    public interface ColorTempChangedListener {
    }

    /**
     * Listener type for drag starts (not used by this view)
     */
    public interface ColorTempDragStartedListener {
    }

    /**
     * Listener notified when the user release a picker
     */
    public interface ColorTempDragStoppedListener {
        /**
         * Called once per completed drag, after the marker has taken the release position.
         * selectedId is the marker's index in the list, and colorTemp is read from the marker
         * after that update.
         */
        public void onDragStopped(int selectedId, int colorTemp);
    }


    //the marker currently under the finger
    private ColorTempPicker selectedMarker = null;
    //the marker paint
    @SuppressWarnings("unused")
    private Paint textPaint = null;
    @SuppressWarnings("unused")
    private Paint outlinePaint = null;
    private Paint paint = null;
    //the marker image
    private Bitmap markerBitmap = null;
    //the list of markers
    private ArrayList markers = null;
    //registered listeners
    private ColorTempDragStoppedListener dragStoppedListener = null;

    //utility objects
    private double markerRadiusX = 0;
    /**
     * Both radii are half the marker bitmap's size, so a 60x80 bitmap gives 30 and 40. They stay 0
     * in edit mode, where no bitmap is loaded.
     */
    private double markerRadiusY = 0;

    //global data
    Context context = null;
    int defaultColor = 0;
	boolean selectionEnabled = false;
	/**
	 * Fallback outline width for the round markers. init replaces it with a dimension resource
	 * except in edit mode.
	 */
	float strokeWidth = 3;

    /**
     * Returns the marker at the given coordinates, if any
     */
    private ColorTempPicker markerAt(int x, int y) {
        // Markers are tested in list order, so where hit boxes overlap the one added first wins.
        // Markers whose isShowTemp is false, locked markers and non-type-2 markers can never be
        // grabbed.
        for(int i=0; i<markers.size(); i++) {
        	ColorTempPicker m = (ColorTempPicker)markers.get(i);
        	if(!m.isShowTemp())
        		continue;
        	if(m.isLocked())
        		continue;
        	//only markers of control type 2 are handled here
        	if(m.getBrightness() != 2)
        		continue;
            //compute top and bottom Y-coordinates of the current marker
            float targetXLeft = m.getPos().x-(float)markerRadiusX;
            float targetXRight = m.getPos().x+(float)markerRadiusX;
            float targetYTop = m.getPos().y-(float)markerRadiusY;
            float targetYBottom = m.getPos().y+(float)markerRadiusY;
            //test if the finger is inside the marker range
            if(x>(targetXLeft)&&x<(targetXRight)
            	&&y>(targetYTop)&&y<(targetYBottom)) {
                // Reached only for a touch strictly inside the box. A touch exactly on an edge,
                // such as x equal to pos.x plus markerRadiusX, misses.
                return m;
            }
        }
        return null;
    }

    /**
     * Draws markers
     * 
     * @param canvas
     */
    private void drawMarkers(Canvas canvas) {
        //compute width and height
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        //for each marker
        for(int i=0; i<markers.size(); i++) {
            //get marker position
            ColorTempPicker m = (ColorTempPicker)markers.get(i);
            if(m.isLocked())
            		continue;
        	if(m.getBrightness() != 2)
        		continue;
            // The size is handed to the marker on every frame before its position is read.
            // Positions therefore follow the current canvas size, even for a marker created before
            // layout with zero width and height.
            m.setSize(w, h);
            Point pos = m.getPos();
            float x = (float)pos.x-(float)markerRadiusX;
            float y = (float)pos.y-(float)markerRadiusY;
            //get color
            int c = LightInfo.kelvinToRgb(m.getColorTemp());
            // A marker that does not show its temperature is still drawn, but in the default
            // color, while markerAt ignores it.
            if(!m.isShowTemp())
            	c = defaultColor;
            // A resource id of -1 in either slot selects the plain round marker. Otherwise both
            // ids are decoded as bitmaps.
            if((m.getMarginX() == -1)
            	||(m.getMarginY() == -1)) {
            	Paint targetPaint = new Paint();
            	targetPaint.setColor(c);
            	targetPaint.setAntiAlias(true);
            	// The fill is 0.8 of markerRadiusY and the ring 0.82, so with a radius of 40 the
            	// ring is centered at 32.8, just outside the fill edge at 32.
            	canvas.drawCircle(pos.x, pos.y, (float)markerRadiusY*0.8f, targetPaint);
            	Paint whitePaint = new Paint();
            	whitePaint.setColor(Color.BLACK);
            	whitePaint.setStyle(Paint.Style.STROKE);
                whitePaint.setStrokeWidth(strokeWidth);
            	whitePaint.setAntiAlias(true);
            	canvas.drawCircle(pos.x, pos.y, (float)markerRadiusY*0.82f, whitePaint);
            } else {
                //get marker image
                Bitmap target = BitmapFactory.decodeResource(getResources(), m.getMarginX());
                Bitmap mask = BitmapFactory.decodeResource(getResources(), m.getMarginY());
                //draw the marker on canvas
                Paint markerPaint = new Paint();
                // MULTIPLY tints the image by the marker color, and the same filter is applied to
                // the mask.
                markerPaint.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.MULTIPLY));
                // Images are placed by their top-left corner, one radius up and left of the marker
                // position. They are centered only when they match the marker bitmap size.
                canvas.drawBitmap(target, x, y, markerPaint);
                //apply the mask and draw the masked marker
                canvas.drawBitmap(mask, x, y, markerPaint);
            }
            //Title
            Rect r = new Rect();
    	    String text = m.getName();
    	    textPaint.getTextBounds(text, 0, text.length(), r);
    	    // Centers the name on the marker. For text bounds 40 wide and 12 high at (100, 50),
    	    // the text starts at x 80 with its baseline at 56.
    	    float textX = pos.x - r.width() * 0.5f;
    	    float textY = pos.y + r.height() * 0.5f;
    	    // The white stroke goes first so the black fill covers its inner half and leaves an
    	    // outline around the letters.
    	    canvas.drawText(text, textX, textY, outlinePaint);
    	    canvas.drawText(text, textX, textY, textPaint);
        }
    }

    /**
     * Draws the ColorPicker background
     * 
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        //draw the background
        Drawable drawable = context.getResources().getDrawable(R.drawable.hs);
        // The background drawable is stretched to the full canvas, whatever its own aspect ratio.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }

    /**
     * Initialize the ColorPicker view
     * 
     * @param context
     */
    private void init(Context context) {
        //init paints
        paint = new Paint();
        //store context
        this.context = context;
        // The cast requires the application context to be GlobalData. Any other application class
        // throws ClassCastException here, even though the result is not used.
        GlobalData gobalData = (GlobalData) context.getApplicationContext();
        defaultColor = this.context.getResources().getColor(R.color.LightGrey);
        //init marker list
        if(!isInEditMode()) {
	        // The marker list and paints exist only outside edit mode. onDraw returns before
	        // drawMarkers in edit mode, so the null list is not read while drawing.
	        markers = new ArrayList();
	        //init markers paints
	        textPaint = new Paint();
	        textPaint.setColor(Color.BLACK);
	        float textSizeNormal = this.context.getResources().getDimension(R.dimen.transport_remote_node_text_size_normal);
	        textPaint.setTextSize(textSizeNormal);
	        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        //init markers paints
	        outlinePaint = new Paint();
	        outlinePaint.setColor(Color.WHITE);
	        outlinePaint.setTextSize(textSizeNormal);
	        outlinePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	        outlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        outlinePaint.setStyle(Paint.Style.STROKE);
	        float widthNormal = this.context.getResources().getDimension(R.dimen.transport_remote_node_width_normal);
	        outlinePaint.setStrokeWidth(widthNormal);
	        //get the markerBitmap bitmap 
	        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
	        //compute marker radius
	        markerRadiusX = (double)markerBitmap.getWidth()*.5;
	        // The radius must follow the bitmap decode. It feeds hit testing, drawing and the
	        // marker size passed by addMarker.
	        markerRadiusY = (double)markerBitmap.getHeight()*.5;
	        strokeWidth = this.context.getResources().getDimension(R.dimen.transport_remote_node_width_thin);
	        paint.setDither(true);
        }
    }

    /**
     * Add a color marker picker
     */
    public void addMarker(String name, String id, int colorTemp, boolean enabled, boolean isLocked, int control, int resIdMargin, int resId) {
		// Before layout these are 0. drawMarkers later supplies the real size.
		int w = getWidth();
		int h = getHeight();
        // The radius is truncated to an int, so 40.5 becomes 40.
        ColorTempPicker m = new ColorTempPicker(context, name, id, colorTemp, w, h, enabled, isLocked, control, resIdMargin, resId, (int)markerRadiusY);
        // Every marker is renumbered below after each add, so a marker's selected id always equals
        // its list index, the same index that getMarker and updateMarker take.
        markers.add(m);
        //set ID and store marker
        for(int i=0; i<markers.size(); i++)
        	((ColorTempPicker)markers.get(i)).setSelectedId(i);
  		invalidate();
    }

    /**
     * Get the marker at the given index
     * 
     * @param index
     * @return
     */
    public ColorTempPicker getMarker(int index) {
        // An out-of-range index returns null instead of throwing.
        if(index<0||index>=markers.size())
            return null;
        return (ColorTempPicker)markers.get(index);
    }

	public void setMarkerColor(int index, int value, int lightness, boolean notifyListeners) {
        //check index
        if(index>=0&&index<markers.size()) {
            //get marker
            ColorTempPicker m = (ColorTempPicker)markers.get(index);
            //Update marker
            m.setTempFromY(value, lightness);
            // The flag only controls redrawing. No listener is called, and an index out of range
            // has no effect.
            if(notifyListeners)
            	invalidate();
        }
    }

    /**
     * Update the color associated to the marker with the given index
     * 
     * @param index
     * @param color
     */
	public void updateMarker(int index, int color, boolean notifyListeners, boolean isLocked) {
        //check index
        if(index>=0&&index<markers.size()) {
            //get and update marker
        	ColorTempPicker m = ((ColorTempPicker)markers.get(index));
            m.setColorTemp(color, isLocked);
            if(notifyListeners)
            	invalidate();
        }
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public ColorTempSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        //initialize the color picker
        init(context);
	}

    /**
     * On draw event
     * @param canvas
     */
    @Override protected void onDraw(Canvas canvas) {
        //call super
        super.onDraw(canvas);
        if(isInEditMode()) {
            Paint backPaint = new Paint();
        	backPaint.setColor(0xFFDDDDDD);
	        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backPaint);
			return;
        }
        //draw the background
        drawBackground(canvas);
        //draw the markers
        drawMarkers(canvas);
    }
	
    /**
     * On touch event
     * @param e
     */
    @Override public boolean onTouchEvent(MotionEvent e) {
        //get motion coordinates
        int x = (int)e.getX();
        int y = (int)e.getY();
        //Reign in values
        if(x < 0) x = 0;
        // Coordinates are clamped to 0..width and 0..height inclusive, so a finger at -5 gives 0
        // and one at 1100 on a 1080 wide view gives 1080.
        if(x > getWidth()) x = getWidth();
        if(y < 0) y = 0;
        if(y > getHeight()) y = getHeight();
        //process action
        switch(e.getAction()) {
            //move
            case MotionEvent.ACTION_MOVE: {
                //update position for the selected marker
                if(selectedMarker != null) {
                	// While dragging, both touch coordinates go to the marker on every move, and
                	// the event is consumed.
                	selectedMarker.setTempFromY(x, y);
                	invalidate();
                	return true;
               }
               break;
            }
            //release events
            case MotionEvent.ACTION_UP:
                if(selectedMarker != null) {
                	// The release position is applied before the listener reads the color
                	// temperature, so the reported value includes the last movement.
                	selectedMarker.setTempFromY(x, y);
                	selectedMarker.setDragging(false);
                    //notify listeners
                	if(dragStoppedListener!=null)
                    	if(selectedMarker!=null)
                    		dragStoppedListener.onDragStopped(selectedMarker.getSelectedId(), selectedMarker.getColorTemp());
                    //invalidate
                    invalidate();
                    //deselect
                    selectedMarker = null;
                    // The selection was cleared just above, so later moves go to super until a new
                    // press.
                    return true;
                }
                break;
            //press events
            case MotionEvent.ACTION_DOWN: {
                //if there is a marker under the finger then select it
            	selectedMarker = markerAt(x, y);
                if(selectedMarker != null) {
                	selectedMarker.setDragging(true);
                    invalidate();
                    return true;
                }
            }
        }
        //fallback (if nothing have been done with the event then call super.onTouchEvent)
        return super.onTouchEvent(e);
    }
	
    /**
     * Accepts a color temperature change listener; this view does not keep it
     * @param listener
     */
    public void setOnMarkerColorTempChangedListener(final ColorTempChangedListener listener) {
    }

    /**
     * Accepts a drag start listener; this view does not keep it
     * @param listener
     */
    public void setOnMarkerDragStartedColorTemp(final ColorTempDragStartedListener listener) {
    }

    /**
     * Sets the listener notified when the marker's drag operation stops
     * @param listener
     */
    public void setOnMarkerDragStoppedColorTemp(final ColorTempDragStoppedListener listener) {
        this.dragStoppedListener = listener;
    }  
}
