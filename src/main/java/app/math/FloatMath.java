/*
 * Float helpers: a check that every sample equals the first one, and the Euclidean distance
 * between two points computed with Math.hypot.
 */
package app.math;

public abstract class FloatMath {

    public static boolean allEqual(float[] samples) {
        // Empty and single-element arrays count as all equal.
        if (samples.length <= 1) {
            return true;
        }
        float firstOne = samples[0];
        for (int i = 1; i < samples.length; i++) {
            if (samples[i]!= firstOne)
                return false;
        }
        return true;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
