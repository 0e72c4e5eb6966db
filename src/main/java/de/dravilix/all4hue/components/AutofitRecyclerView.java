package de.dravilix.all4hue.components;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Grid whose column count follows android:columnWidth and the measured width.
 */
public class AutofitRecyclerView
	extends RecyclerView
{

	private GridLayoutManager layoutManager;

	private int columnWidth = -1;

	//=========
	// METHODS
	//=========
	public AutofitRecyclerView(Context context)
	{
		super(context);
		this.initAttributes(context, null);
	}

	
	public AutofitRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initAttributes(context, attrs);		
	}

	
	public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initAttributes(context, attrs);
	}

	
	/**
	 * Reads possible attributes and fills the internal member variables
	 * 
	 * @param context current context for access to application base
	 * @param attrs XML definition set
	 */
	private void initAttributes(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			int[] attrsArray =
			{
				android.R.attr.columnWidth
			};			
			TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
			
			// Stays -1 when the attribute is missing; the grid then keeps one column.
			this.columnWidth = array.getDimensionPixelSize(0, -1);
			array.recycle();
		}

		// Created on every constructor path, even without attrs, so onMeasure can use it.
		this.layoutManager = new GridLayoutManager(this.getContext(), 1);
		this.setLayoutManager(this.layoutManager);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		super.onMeasure(widthSpec, heightSpec);
		
		// For example, a width of 1080 px with columnWidth 300 gives 3 columns, and a width of 250
		// gives 1 through the max.
		if (this.columnWidth > 0)
		{
			// as many columns as fit into the measured width, at least one
			int spanCount = Math.max(1, this.getMeasuredWidth() / this.columnWidth);
			this.layoutManager.setSpanCount(spanCount);
		}
	}
}
