package app.hue.ui;

import app.action.edit.SelectionState;

/**
 * Abstract base on the fragment library class, holding an optional selection state
 */
public abstract class BaseFragment extends androidx.fragment.app.FragmentStatePagerAdapter {

	/**
	 * Stays null until a subclass or caller assigns it.
	 */
	public SelectionState helper = null;
	public BaseFragment(androidx.fragment.app.FragmentManager fm) {
		super(fm);
	}
}
