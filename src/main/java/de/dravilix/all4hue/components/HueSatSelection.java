package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.hue.ui.HsvColorPicker;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * ColorPicker view
 * 
 */
public class HueSatSelection extends View {

    /**
     * Listener notified when a color is changed
     */
    public interface ColorChangedListener {
        /**
         * Sent during a drag with hue and saturation both -1, so listeners must read the values
         * from the marker itself.
         */
        public void onColorChanged(int selectedId, int hue, int saturation);
    }

    /**
     * Listener notified when the user start moving a picker
     */
    public interface DragStartedListener {
        public void onDragStarted(int selectedId);
    }

    /**
     * Listener notified when the user release a picker
     */
    public interface DragStoppedListener {
        /**
         * Sent on release with hue and brightness -1, and with the marker's color passed in the
         * saturation slot.
         */
        public void onDragStopped(int selectedId, int hue, int saturation, int brightness);
    }


    //the marker currently under the finger
    private HsvColorPicker selectedMarker = null;
    @SuppressWarnings("unused")
    private Paint textPaint = null;
    @SuppressWarnings("unused")
    private Paint outlinePaint = null;
    private Paint paint = null;
    //the marker image
    private Bitmap markerBitmap = null;
    //the list of hue and sat markers
    private ArrayList markers = null;
    //registered listeners
    private ColorChangedListener colorChangedListener = null;
    private DragStartedListener dragStartedListener = null;
    private DragStoppedListener dragStoppedListener = null;

    //utility objects
    private double markerRadiusX = 0;
    private double markerRadiusY = 0;

    //global data
    Context context = null;
    int defaultColor = 0;
	/**
	 * Set nowhere in this view. The dirty flag handed to addMarker goes straight to the marker.
	 */
	boolean dirty = false;
	float strokeWidth = 3;
    Path clipPath = null;
    /**
     * True selects the p_hsbr background, false selects p_hs.
     */
    boolean backgroundEnabled = true;

    /**
     * Returns the marker at the given coordinates, if any
     */
    private HsvColorPicker markerAt(int x, int y) {
        // Unlike drawMarkers, this test does not skip locked, hidden or non-type-1 markers, so a
        // press on any of them starts a drag. onTouchEvent decides afterwards whether the marker
        // may move.
        for(int i=0; i<markers.size(); i++) {
            //get marker at the current index
            HsvColorPicker m = (HsvColorPicker)markers.get(i);
            //compute top and bottom Y-coordinates of the current marker
            float targetXLeft = m.getPos().x-(float)markerRadiusX;
            float targetXRight = m.getPos().x+(float)markerRadiusX;
            float targetYTop = m.getPos().y-(float)markerRadiusY;
            float targetYBottom = m.getPos().y+(float)markerRadiusY;

            //test if the finger is inside the marker range
            if (x>(targetXLeft)&&x<(targetXRight)
            	&&y>(targetYTop)&&y<(targetYBottom)) {
                // Reached only strictly inside a box of one radius each way around the marker
                // position. The first marker in list order wins where boxes overlap.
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
            HsvColorPicker m = (HsvColorPicker)markers.get(i);
            if(m.isLocked())
            		continue;
        	//only markers of control type 1 are handled here
        	if(m.getBrightness() != 1)
        		continue;
            // Setting the size each frame before reading the position keeps markers in place when
            // they were added before layout with a zero size.
            m.setSize(w, h);
            Point pos = m.getPos();
            float x = (float)pos.x-(float)markerRadiusX;
            float y = (float)pos.y-(float)markerRadiusY;
            //get color
            int c = m.getColor();
            // Markers whose isShowTemp is false are drawn in the default color instead of their
            // own.
            if(!m.isShowTemp())
            	c = defaultColor;
            // A -1 resource id in either slot draws the plain round marker. Otherwise both ids are
            // decoded as images on every frame.
            if((m.getMarginX() == -1)
            	||(m.getMarginY() == -1)) {
            	Paint targetPaint = new Paint();
            	targetPaint.setColor(c);
            	targetPaint.setAntiAlias(true);
            	// Ring at 0.82 and fill at 0.8 of markerRadiusY, so with a radius of 40 the black
            	// ring is centered at 32.8 around a fill reaching 32.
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
                markerPaint.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.MULTIPLY));
                canvas.drawBitmap(target, x, y+0, markerPaint);
                //apply the mask and draw the masked marker
                canvas.drawBitmap(mask, x, y+0, markerPaint);
            }
            //Title
            Rect r = new Rect();
    	    String text = m.getLabel();
    	    textPaint.getTextBounds(text, 0, text.length(), r);
    	    float textX = pos.x - r.width() * 0.5f;
    	    // Centers the label: bounds 40 by 12 at (100, 50) give x 80 and baseline 56. The white
    	    // outline is drawn first so the black text covers its inner half.
    	    float textY = pos.y + r.height() * 0.5f + 0;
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
    	int img = R.drawable.p_hs;
    	// The choice is read on every draw. setBackgroundEnabled does not invalidate, so a change
    	// shows on the next redraw.
    	if(backgroundEnabled)
    		img = R.drawable.p_hsbr;
        Drawable drawable = context.getResources().getDrawable(img);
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
        this.paint = new Paint();
        //store context
        this.context = context;
        // The cast throws ClassCastException unless the application context is GlobalData, even
        // though the value is not used.
        GlobalData gobalData = (GlobalData) context.getApplicationContext();
        defaultColor = this.context.getResources().getColor(R.color.LightGrey);
        //init marker list
        if(!isInEditMode()) {
	        // Markers and paints exist only outside edit mode, where onDraw returns before
	        // drawMarkers.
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
	        // Both radii are half the marker bitmap's size, for example 30 and 40 for a 60x80
	        // bitmap, and they size the hit box in markerAt.
	        markerRadiusY = (double)markerBitmap.getHeight()*.5;
	        strokeWidth = this.context.getResources().getDimension(R.dimen.transport_remote_node_width_thin);
	        paint.setDither(true);
        }
    }

    /**
     * Add a color marker picker
     */
    public void addMarker(String name, String id, int colorHsv, boolean enabled, boolean isLocked, int control, int resIdMargin, int resId, boolean dirty) {
		int w = getWidth();
		int h = getHeight();
        HsvColorPicker m = new HsvColorPicker(context, name, id, colorHsv, w, h, enabled, isLocked, control, resIdMargin, resId, dirty);
        // Ids are renumbered below after each add, so a marker's selected id always equals its
        // list index.
        markers.add(m);
        //set ID and store marker
        for(int i=0; i<markers.size(); i++)
        	((HsvColorPicker)markers.get(i)).setSelectedId(i);
  		invalidate();
    }

    public void clearMarkers() {
        // After clearing, the next added marker gets id 0 again.
        markers.clear();
        invalidate();
    }

    /**
     * Get the marker at the given index
     * 
     * @param index
     * @return
     */
    public HsvColorPicker getMarker(int index) {
        // Returns null for an out-of-range index.
        if(index<0||index>=markers.size())
            return null;
        return (HsvColorPicker)markers.get(index);
    }

	public void setMarkerValues(int index, int hue, int sat, boolean notifyListeners) {
        //check index
        if(index>=0&&index<markers.size()) {
            //get marker
            HsvColorPicker m = (HsvColorPicker)markers.get(index);
            //Update marker
            m.setPosition(hue, sat);
            // The flag only decides whether to redraw. No listener is notified, and out-of-range
            // indexes are ignored.
            if(notifyListeners)
            	invalidate();
        }
    }

    public void setBackgroundEnabled(boolean enabled) {
    	this.backgroundEnabled = enabled;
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
            HsvColorPicker m = ((HsvColorPicker)markers.get(index));
            m.setColor(color, isLocked);
            if(notifyListeners)
            	invalidate();
        }
    }

    public void updateMarkerLabel(int index, int color, String label, boolean notifyListeners, boolean isLocked) {
        //check index
        if(index>=0&&index<markers.size()) {
            //get and update marker
            HsvColorPicker m = ((HsvColorPicker)markers.get(index));
            m.setColor(color, isLocked);
            // Color and label are both set before the single redraw.
            m.setLabel(label);
            if(notifyListeners)
            	invalidate();
        }
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public HueSatSelection(Context context, AttributeSet attrs) {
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
        // Clamped to 0..width and 0..height inclusive: -5 becomes 0, and 1100 on a 1080 wide view
        // becomes 1080.
        if(x > getWidth()) x = getWidth();
        if(y < 0) y = 0;
        if(y > getHeight()) y = getHeight();
        //process action
        switch(e.getAction()) {
            //move
            case MotionEvent.ACTION_MOVE: {
                //update position for the selected marker
                if(selectedMarker != null) {
                	// Locked or hidden markers stay where they are, yet the move is still
                	// consumed, so the gesture remains with this view.
                	if(selectedMarker.isShowTemp() && !selectedMarker.isLocked()) { 
                        selectedMarker.setPosition(x, y);
                        if(colorChangedListener!=null)
                        	colorChangedListener.onColorChanged(selectedMarker.getSelectedId(), -1, -1);
                        //invalidate
                        invalidate();
                	}
                    return true;
               }
               break;
            }
            //release events
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(selectedMarker != null) {
                	// Offset of the release point from the press point recorded on ACTION_DOWN.
                	// Pressing at (100, 200) and releasing at (130, 190) gives an anchor of (30,
                	// -10).
                	int mx = x - selectedMarker.getTarget().x;
                	int my = y - selectedMarker.getTarget().y;
                	selectedMarker.setAnchor(mx, my);
                	// The anchor is set even for markers that may not move, but the position only
                	// changes for movable ones.
                	if(selectedMarker.isShowTemp() && !selectedMarker.isLocked())
                        selectedMarker.setPosition(x, y);
                	// The listener runs after the final position update, so it reports the color
                	// at the release point.
                	selectedMarker.setDragging(false);
                    //notify listeners
                	if(dragStoppedListener!=null)
                    	dragStoppedListener.onDragStopped(selectedMarker.getSelectedId(), -1, selectedMarker.getColor(), -1);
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
                // A press that hits nothing has just cleared any earlier selection and falls
                // through to super.onTouchEvent.
                if(selectedMarker != null) {
                	// The press point is stored so ACTION_UP can compute the anchor offset.
                	selectedMarker.setTarget(x, y);
                	selectedMarker.setDragging(true);
                    //notify listeners
                	if(dragStartedListener!=null)
                    	dragStartedListener.onDragStarted(selectedMarker.getSelectedId());
                    //invalidate
                    invalidate();
                    return true;
                }
            }
        }
        //fallback (if nothing have been done with the event then call super.onTouchEvent)
        return super.onTouchEvent(e);
    }
	
    /**
     * Sets the listener notified when the marker's color changes
     * @param listener
     */
    public void setOnMarkerColorChangedListener(final ColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    /**
     * Sets the listener notified when the marker's drag operation starts
     * @param listener
     */
    public void setOnMarkerDragStarted(final DragStartedListener listener) {
        this.dragStartedListener = listener;
    }

    /**
     * Sets the listener notified when the marker's drag operation stops
     * @param listener
     */
    public void setOnMarkerDragStopped(final DragStoppedListener listener) {
        this.dragStoppedListener = listener;
    }  
}
