/*
 * A ViewPager for the new-scene wizard whose pages change only through setCurrentItem, which then
 * calls resetPosition on the BasePageFragment at the new position; the adapter must be a
 * FragmentStatePagerAdapter serving only such fragments.
 */
package de.dravilix.all4hue.activities.scenes;

import app.hue.BasePageFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class FragmentSceneNewWizardViewPagerSwipeControlled extends ViewPager {
	private boolean isSwipeEnabled() {
		return false;
	}

	public FragmentSceneNewWizardViewPagerSwipeControlled(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With isSwipeEnabled() fixed at false, both touch handlers return false without calling
		// ViewPager.
		return isSwipeEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isSwipeEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		((BasePageFragment) ((FragmentStatePagerAdapter) getAdapter()).instantiateItem(this, item)).resetPosition();
	}
}
