/*
 * Static helpers for binary search over the first size elements of sorted primitive arrays, for
 * choosing padded array capacities, and shared empty arrays.
 */
package app.util2;

import java.util.Objects;

public abstract class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];

    public static final long[] EMPTY_LONGS = new long[0];

    public static final Object[] EMPTY_OBJECTS = new Object[0];

    // returns the index of value, or ~insertion point when it is missing
    public static final int binarySearchInts(int[] array, int size, int value) {
        // Only indices below size are searched, so the array may hold unused slots past it. For
        // [2, 5, 9] with size 3 and value 6, the loop ends with lo = 2 and returns ~2 = -3.
        int hi = size - 1;
        int lo = 0;
        while (lo <= hi) {
            int sum = lo + hi;
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            int mid = sum >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                lo = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    // returns the index of value, or ~insertion point when it is missing
    public static final int binarySearchLongs(long[] array, int size, long value) {
        int hi = size - 1;
        int lo = 0;
        while (lo <= hi) {
            int sum = lo + hi;
            int mid = sum >>> 1;
            long midValue = array[mid];
            if (midValue < value) {
                lo = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    public static final boolean objectsEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    // smallest (power of two - 12) that holds the requested size
    public static final int idealByteArraySize(int need) {
        // need 20 gives 20 (32 - 12), and need 21 gives 52 (64 - 12); a need larger than every
        // candidate is returned unchanged.
        for (int shift = 4; shift < 32; shift++) {
            int size = (1 << shift) - 12;
            if (need <= size) {
                return size;
            }
        }
        return need;
    }

    public static final int idealIntArraySize(int need) {
        // Converts to bytes and back: 5 ints are 20 bytes, which gives 20 / 4 = 5.
        return idealByteArraySize(need * 4) / 4;
    }

    public static final int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }
}
