package app.ids;

/** Resource id of an attribute */
public abstract class AttrIds {
	/**
	 * Compile-time constant, so callers embed the value and must be rebuilt if it changes.
	 */
	public static final int attrId =
			2130969876;
}
