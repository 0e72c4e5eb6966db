/*
 * A custom view that draws a round color-wheel image inside the largest centred square and lays
 * movable circular markers over it, one per ColorPicker in the markers list. addMarker,
 * removeMarker and updateMarker change the list and the shared on flag. onDraw paints the
 * background first and the markers after it. onTouchEvent pulls each touch back inside the wheel's
 * circle, grabs the marker under the finger on ACTION_DOWN, moves it on ACTION_MOVE, and on
 * ACTION_UP reports the result to the drag-stopped listener. The constructor runs initView, which
 * creates the paints, marker size and background that drawing relies on.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.hue.ui.ColorPicker;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class HueSatSelectionRound extends View
{
	/**
	 * Holds ColorPicker objects. A marker's position in this list is its picker id after
	 * updateMarkerIndices, and that position plus one is the number drawn on it.
	 */
	private ArrayList markers = new ArrayList();
	/**
	 * Marker being dragged. It is set on an ACTION_DOWN hit and cleared on ACTION_UP, and while it
	 * is null, move and up events go to the View default.
	 */
	private ColorPicker selectedMarker = null;
	private Paint textPaint = null;
	private Paint strokePaint = null;
	private Paint paint = null;
	private OnMarkerDragStoppedListener markerDragStoppedListener = null;
	/**
	 * Half the side of each marker's square touch target, and the base for its drawn radius.
	 * initView sets it to 30 dp in pixels (density 2 gives 60 px); in edit mode it stays 0.
	 */
	private double markerRadius = 0;
	private Context context = null;
	private int accentColor = 0;
	private boolean dragging = false;
	private float strokeWidth = 3.0f;
	/**
	 * Shared by all markers. It picks the on or off wheel image, is passed to each picker when it
	 * is moved, is reported to the listener, and is overwritten by addMarker and updateMarker.
	 */
	private boolean on = true;
	private Drawable background = null;
	private boolean markerWithIndex = false;

	public interface OnMarkerColorChangedListener
	{
	}

	public interface OnMarkerDragStartedListener
	{
	}

	public interface OnMarkerDragStoppedListener
	{
		/**
		 * markerNumber is the picker id, which is the list index; markerColor comes from
		 * getCurrentValue after the final move.
		 */
		void onDragStopped(int markerNumber, int markerColor, boolean markerOn);
	}

	public HueSatSelectionRound(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(!isInEditMode())
		{
			float left = 0.0f;
			float top = 0.0f;
			// radius really holds the side of the square. For an 800x600 canvas the side is 600
			// and left is 100; for 600x800 the side is 600 and top is 100.
			float radius = (float) canvas.getHeight();
			float canvasWidth = (float) canvas.getWidth();

			if(canvas.getHeight() > canvas.getWidth())
			{
				top = ((float) canvas.getHeight() - canvasWidth) * 0.5f;
				radius = canvasWidth;
			}
			else
			{
				left = ((float) canvasWidth - radius) * 0.5f;
			}

			this.drawBackground(canvas, left, top, radius);
			
			this.drawMarkers(canvas, left, left, radius);
		}
	}

	private void drawBackground(Canvas canvas, float left, float top, float radius)
	{
		if(this.background != null)
		{
			this.background.setBounds((int)left, (int)top, (int)(left + radius), (int)(top + radius));
			this.background.draw(canvas);
		}
	}
	
	private void drawMarkers(Canvas canvas, float anchorX, float anchorY, float diameter)
	{
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();

		for(int i = 0; i < markers.size(); i++)
		{
			ColorPicker colorPicker = (ColorPicker) markers.get(i);
			// Each picker gets the current canvas size on every draw, because addMarker may have
			// built it before layout, when the view size was 0.
			colorPicker.setSize(canvasWidth, canvasHeight);
			Point pickerPos = colorPicker.getPos();
			int effectColor = colorPicker.getColor();

			// inner circle inside marker
			Paint insertPaint = new Paint();
			insertPaint.setColor(effectColor);
			insertPaint.setAntiAlias(true);
			// The fill is 0.8 of markerRadius and the outline 0.82, so the stroke sits just
			// outside the colored disc.
			canvas.drawCircle(pickerPos.x, pickerPos.y, 0.8f * (float) this.markerRadius, insertPaint);

			Paint markerPaint = new Paint();
			markerPaint.setColor(getResources().getColor(2131099705));
			markerPaint.setStyle(Paint.Style.STROKE);
			markerPaint.setStrokeWidth(strokeWidth);
			markerPaint.setAntiAlias(true);
			canvas.drawCircle(pickerPos.x, pickerPos.y, 0.82f * (float) this.markerRadius, markerPaint);

			if(markerWithIndex)
			{
				Rect textBox = new Rect();
				String textStr = Integer.toString(i + 1);
				textPaint.getTextBounds(textStr, 0, textStr.length(), textBox);
				float textX = pickerPos.x - textBox.width() * 0.5f;
				float textY = pickerPos.y + textBox.height() * 0.5f;
				// The white outline is drawn first and the fill second, so the digit stays
				// readable on any marker color. The baseline is moved down by half the text height
				// so the digit is centred vertically.
				canvas.drawText(textStr, textX, textY, strokePaint);
				canvas.drawText(textStr, textX, textY, textPaint);
			}
		}
	}

	private void initView(Context context)
	{
		this.paint = new Paint();
		this.context = context;
		GlobalData gd = (GlobalData) context.getApplicationContext();
		this.accentColor = this.context.getResources().getColor(R.color.custom_gray);
		
		// In edit mode the text paints stay null; onDraw skips all drawing in edit mode, so they
		// are never used there.
		if(!this.isInEditMode())
		{
			this.textPaint = new Paint();
			this.textPaint.setColor(getResources().getColor(2131099705));
			float fontSize = this.context.getResources().getDimension(R.dimen.font_marker);
			this.textPaint.setTextSize(fontSize);
			this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	
			this.strokePaint = new Paint();
			this.strokePaint.setColor(Color.WHITE);
			this.strokePaint.setTextSize(fontSize);
			this.strokePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			this.strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			this.strokePaint.setStyle(Paint.Style.STROKE);
			float strokeWidth = this.context.getResources().getDimension(R.dimen.font_marker_stroke_width);
			this.strokePaint.setStrokeWidth(strokeWidth);
	
			float density = getResources().getDisplayMetrics().density;
			this.markerRadius = 30.0f * density;
			this.strokeWidth = this.context.getResources().getDimension(R.dimen.control_stroke_width);
	
			this.updateBackground();
	
			paint.setDither(true);
		}
	}

	private void updateBackground()
	{
		// Reloads the drawable each time on changes, but does not request a redraw itself.
		background = context.getResources().getDrawable(this.on ? R.drawable.colorwheel_on : R.drawable.colorwheel_off);
	}
	
	private void updateMarkerIndices()
	{
		for(int i = 0; i < markers.size(); i++)
		{
			ColorPicker cp = (ColorPicker) markers.get(i);
			// Ids always equal list positions, so after removeMarker every later marker's id drops
			// by one.
			cp.setPickerId(i);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float height = getHeight();
		float width = getWidth();
		float pickerRadius = height > width ? width * 0.5f : height * 0.5f;

		// here the touch events will be handled
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Distance of the touch from the view centre. A touch farther out than half the shorter
		// side is scaled back onto the rim. Example: in a 400x400 view the radius is 200; a touch
		// at (500,200) has length 300 and scaling 1.5, so x becomes 200 + 300/1.5 = 400.
		double length = Math.sqrt((x - this.getWidth() * 0.5) * (x - this.getWidth() * 0.5) + (y - this.getHeight() * 0.5) * (y - this.getHeight() * 0.5));

		if(length > pickerRadius)
		{
			double scaling = length / pickerRadius;
			x = (int) (this.getWidth() * 0.5 + (x - this.getWidth() * 0.5) / scaling);
			y = (int) (this.getHeight() * 0.5 + (y - this.getHeight() * 0.5) / scaling);
		}

		// detect user touch
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:

				ColorPicker selectedPicker = this.findMarkerAt(x, y);
				
				if(selectedPicker != null)
				{
					this.selectedMarker = selectedPicker;
					// The grab point is kept so ACTION_UP can compute the total drag offset.
					selectedPicker.setAnchorPoint(x, y);
					invalidate();
					return true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				
				if(selectedMarker != null)
				{
					selectedMarker.setPosition(x, y, on);
					invalidate();
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:

				if(selectedMarker != null)
				{
					// The target is the release point minus the grab point. Grabbing at (100,100)
					// and releasing at (150,80) gives (50,-20).
					int targetX = x - selectedMarker.getAnchor().x;
					int targetY = y - selectedMarker.getAnchor().y;
					selectedMarker.setTarget(targetX, targetY);
					
					selectedMarker.setPosition(x, y, on);
					
					if(this.markerDragStoppedListener != null)
					{
						// Called after the final setPosition, so the value reported is read after
						// the marker reaches its release point.
						this.markerDragStoppedListener.onDragStopped(selectedMarker.getPickerId(), selectedMarker.getCurrentValue(), on);
					}
					
					selectedMarker = null;
					invalidate();
					return true;
				}
				break;
		}
		
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the first marker, in list order, whose square of side 2*markerRadius strictly
	 * contains the point. Where markers overlap, the lower index wins even though higher ones are
	 * drawn on top.
	 */
	private ColorPicker findMarkerAt(int touchX, int touchY)
	{
		for(int i = 0; i < markers.size(); i++)
		{
			ColorPicker cp = (ColorPicker) markers.get(i);
			float left = cp.getPos().x - (float) this.markerRadius;
			float top = cp.getPos().y - (float) this.markerRadius;
			float right = cp.getPos().x + (float) this.markerRadius;
			float bottom = cp.getPos().y + (float) this.markerRadius;
			if(touchX > left && touchX < right && touchY > top && touchY < bottom)
			{
				return cp;
			}
		}
		
		return null;
	}

	public void setMarkerWithIndex(boolean markerWithIndex)
	{
		this.markerWithIndex = markerWithIndex;
	}

	public void setOnMarkerDragStarted(OnMarkerDragStartedListener ls)
	{
	}

	public void setOnMarkerDragStopped(OnMarkerDragStoppedListener ls)
	{
		this.markerDragStoppedListener = ls;
	}

	public void setOnMarkerColorChangedListener(OnMarkerColorChangedListener ls)
	{
	}

	/**
	 * Sets the on state for the whole view, not just this marker, then renumbers the markers and
	 * redraws.
	 */
	public void addMarker(String name, int markerColor, boolean on)
	{
		this.on = on;
		this.updateBackground();
		int w = this.getWidth();
		int h = this.getHeight();
		ColorPicker colorPicker = new ColorPicker(this.context, name, markerColor, on, w, h);
		markers.add(colorPicker);
		
		this.updateMarkerIndices();

		invalidate();
	}

	public void removeMarker(int index)
	{
		// An index outside the list throws IndexOutOfBoundsException from ArrayList before any
		// renumbering.
		markers.remove(index);
		
		this.updateMarkerIndices();

		invalidate();
	}

	/**
	 * Updates only the first marker whose name matches, ignoring case; if none matches, only the
	 * on state and background change. Nothing here calls invalidate.
	 */
	public void updateMarker(String name, int markerColor, boolean on)
	{
		this.on = on;

		for(int i = 0; i < markers.size(); i++)
		{
			ColorPicker cp = (ColorPicker) markers.get(i);
			if(cp.getName().equalsIgnoreCase(name))
			{
				cp.setColorValue(markerColor, on, true);
				break;
			}
		}
		
		this.updateBackground();
	}
}
