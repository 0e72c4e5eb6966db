package de.dravilix.all4hue.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.dravilix.all4hue.pager.page.SwipePage;

/**
 * A standard ViewPager but controlled from within the activity;
 * swiping by touch is blocked while it is disabled
 * 
 *
 */
public class ViewPagerSwipeControlled
	extends ViewPager
{	
	androidx.appcompat.app.AppCompatActivity activity = null;
	
	
	//=========
	// METHODS
	//=========	
	public ViewPagerSwipeControlled(Context context)
	{
		// isPageReady and setCurrentItem cast the adapter to SwipePagerAdapter and its item to
		// SwipePage without checks; any other adapter throws ClassCastException.
		super(context);
	}


	public ViewPagerSwipeControlled(Context context, AttributeSet attrs)
	{
		// setCurrentItem calls the base class first, so onPageBecomesActive runs after the pager
		// has switched to the new position.
		super(context, attrs);
	}
	
	/**
	 * Checks whether swiping is currently enabled or disabled<br>
	 * <br>True means swiping is enabled.
	 * 
	 * @return true for enabled SWIPING or false for DISABLED swiping
	 */
	private boolean isSwipeEnabled()
	{
		// currently permanent disabled
		return false;
	}
	
	
	/**
	 * To set the activity instance from outside of this pager instance
	 * 
	 * @param activity reference to the activity that is using the ViewPager
	 */
	public void setActivity(androidx.appcompat.app.AppCompatActivity activity)
	{
		this.activity = activity;
	}
	
	
	/**
	 * Check if the page at the given position is marked as ready to page change ("next")
	 * 
	 * @param position position of the page to check
	 * @return true for ready page or false
	 */
	public boolean isPageReady(int position)
	{
		// get the page from the adapter at the given position
		SwipePage swipePage = (SwipePage)((SwipePagerAdapter)this.getAdapter()).a(null, position);
		
		// ask the page whether it is ready
		return swipePage.isReady();
	}
	
	/**
	 * Overrides the inherited method to block swiping while it is disabled (see isSwipeEnabled())
	 */	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Block touch handling while swiping is disabled
        if (!this.isSwipeEnabled())
        	return false;

        // Reached only when isSwipeEnabled returns true, which it currently never does. Returning
        // false above leaves touches to the child pages, so pages change only through
        // setCurrentItem.
        return super.onInterceptTouchEvent(event);
    }
	
    
	/**
	 * Overrides the inherited method to block swiping while it is disabled (see isSwipeEnabled())
	 */	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Block touch handling while swiping is disabled
        if (!this.isSwipeEnabled())
        	return false;

        return super.onInterceptTouchEvent(event);
	}
	
	
	/**
	 * To notify about a page change to the page at given position (call its onPageBecomesActive method)  
	 * 
	 * @param pagerPosition position of the page to select
	 */
	@Override
	public void setCurrentItem(int pagerPosition)
	{
		// call the method to select a new page (from base class)
		super.setCurrentItem(pagerPosition);
		
		// 1. get the page from the adapter at the given position
		SwipePage swipePage = (SwipePage)((SwipePagerAdapter)this.getAdapter()).a(null, pagerPosition);
		
		// 2. to notify the page, that it has become visible in the viewport
		swipePage.onPageBecomesActive();		
	}

}
