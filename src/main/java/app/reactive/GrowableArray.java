/*
 * Index-addressed slots that grow on demand. get answers null for any index at or past the current
 * length. set past the end copies into a larger array sized by Ranges.atLeast(index + 1, 2 *
 * size).
 */
package app.reactive;

import app.math.Ranges;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int initialSize) {
        this.array = new AtomicReferenceArray<>(initialSize);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        // A single read of the volatile field, so the length check and the element read use the
        // same array.
        AtomicReferenceArray<Object> arr = this.array;
        return index < arr.length() ? arr.get(index) : null;
    }

    public final void set(int index, Object value) {
        AtomicReferenceArray<Object> oldArray = this.array;
        int size = oldArray.length();
        if (index < size) {
            oldArray.set(index, value);
            return;
        }

        AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(Ranges.atLeast(index + 1, 2 * size));
        for (int i = 0; i < size; i++) {
            newArray.set(i, oldArray.get(i));
        }
        newArray.set(index, value);
        // Published only after the copy and the new value are written, so readers never see a
        // partly filled array.
        this.array = newArray;
    }
}
