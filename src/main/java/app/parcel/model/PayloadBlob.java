/*
 * Passes its bytes to LazyBytes2; computeBytes converts a fixed string literal through
 * LazyBytes.toBytes.
 */
package app.parcel.model;

final class PayloadBlob extends LazyBytes2 {

    PayloadBlob(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] computeBytes() {
        return LazyBytes.toBytes("");
    }

}
