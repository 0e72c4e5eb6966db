/*
 * A LazyBytes whose full bytes come from the subclass's computeBytes and are held only through a
 * weak reference, so the array can be collected and rebuilt later.
 */
package app.parcel.model;

import java.lang.ref.WeakReference;

abstract class CachedBytes extends LazyBytes {
    /**
     * One shared reference whose get() returns null, so the first getBytes call always computes.
     */
    private static final WeakReference emptyRef = new WeakReference<>(null);
    private WeakReference cache = emptyRef;

    CachedBytes(byte[] bytes) {
        super(bytes);
    }

    protected abstract byte[] computeBytes();

    // Computes the bytes again once the cached array has been collected
    @Override
    final byte[] getBytes() {
        byte[] bytes;
        // The lock keeps the check and the store together, so two callers do not both compute
        // while the array is still reachable.
        synchronized (this) {
            bytes = (byte[]) this.cache.get();
            if (bytes == null) {
                bytes = computeBytes();
                this.cache = new WeakReference(bytes);
            }
        }
        return bytes;
    }
}
