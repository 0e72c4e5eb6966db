/*
 * Static pass-through facade: each method hands its arguments unchanged to the same-named static
 * method on Schedule or Device and returns that result, adding no checks, defaults or state of its
 * own.
 */
package app.reactive;

/**
 * Abstract and all-static, so callers use it without creating an instance.
 */
public abstract class ConvertKt {
    public static final int defaultSize() {
        return Schedule.defaultSize();
    }

    public static final int parseIntOr(String input, int defaultValue, int minValue, int maxValue) {
        return Device.parseIntOr(input, defaultValue, minValue, maxValue);
    }

    public static final long parseLongOr(String input, long defaultValue, long minValue, long maxValue) {
        return Device.parseLongOr(input, defaultValue, minValue, maxValue);
    }

    public static final String sanitize(String value) {
        return Schedule.sanitize(value);
    }

    public static final String concatPair(String first, String second) {
        return Device.concatPair(first, second);
    }

    public static final boolean parseBoolOr(String input, boolean defaultValue) {
        return Device.parseBoolOr(input, defaultValue);
    }

    /**
     * mask and marker are passed through untouched; how they are read is left to Device.
     */
    public static int parseIntOr$default(String input, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return Device.parseIntOr$default(input, defaultValue, minValue, maxValue, mask, marker);
    }

    public static long parseLongOr$default(String input, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        return Device.parseLongOr$default(input, defaultValue, minValue, maxValue, mask, marker);
    }
}
