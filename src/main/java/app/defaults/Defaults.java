package app.defaults;

public abstract class Defaults
{
    //
    // default Integer implementation
    //
    public static int defaultInt() {
        // The integer default is 0.
        return 0;
    }

    //
    // default boolean implementation
    //
    public static boolean defaultFlag() {
        // The flag default is true, not false.
        return true;
    }
}
