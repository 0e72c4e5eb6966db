package app.ids;

/** Resource id of a view */
public abstract class ViewIds {
	/**
	 * Compile-time constant, so callers embed the value and must be rebuilt if it changes.
	 */
	public static final int viewId =
			2131427811;
}
