package de.dravilix.all4hue.fragments.wizard2018;

import app.action.edit.ActionFragmentBase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager with touch paging switched off. Pages change only through setCurrentItem in code.
 */
public class FragmentWizardViewPagerSwipeControlled extends ViewPager
{

    private boolean isSwipeEnabled()
    {
        // disable swipe between pages
        return false;
    }


    public FragmentWizardViewPagerSwipeControlled(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Never allow swiping to switch between pages

        if (!isSwipeEnabled())
        {
            // Returning false leaves the touch events to child views.
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Never allow swiping to switch between pages

        if (!isSwipeEnabled())
        {
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem (int item)
    {
        // let the fragment now shown know that its page was selected
        super.setCurrentItem(item);
        // The adapter must be a D_2 and every page an ActionFragmentBase, or these casts throw.
        // The page is notified after the pager has switched.
        ActionFragmentBase fragment = (ActionFragmentBase) ((FragmentStatePagerAdapter)getAdapter()).instantiateItem(this,item);
        fragment.onPageSelected();
    }
}
