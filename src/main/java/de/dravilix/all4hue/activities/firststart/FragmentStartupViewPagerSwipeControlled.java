/*
 * A ViewPager for the first-start wizard that ignores touch paging and, on every setCurrentItem
 * call, tells the WizardStepFragment at the new position that it is now shown; the adapter must
 * serve only such fragments.
 */
package de.dravilix.all4hue.activities.firststart;

import app.pages.WizardStepFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FragmentStartupViewPagerSwipeControlled extends ViewPager {
	private boolean isSwipeEnabled() {
		return false;
	}

	public FragmentStartupViewPagerSwipeControlled(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// isSwipeEnabled() returns false, so both touch handlers short-circuit to false and never
		// reach ViewPager.
		return isSwipeEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isSwipeEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		((WizardStepFragment) getAdapter().instantiateItem(this, item)).onStepShown();
	}
}
