/*
 * Holds one fixed layout resource id as a compile-time integer constant.
 */
package app.resources2;

public abstract class LayoutIds
{
	public final static int layoutResId = 2130969084;
}
