/*
 * Holds one fixed resource id as a compile-time integer constant.
 */
package app.resources2;

public abstract class ResIds
{
	public final static int resId = 2131165326;
}
