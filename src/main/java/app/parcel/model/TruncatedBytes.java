package app.parcel.model;

import java.util.Arrays;

final class TruncatedBytes extends LazyBytes {
    private final byte[] bytes;

    TruncatedBytes(byte[] bytes) {
        // The superclass gets the first 25 bytes, the full array is kept here
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    final byte[] getBytes() {
        return this.bytes;
    }
}
