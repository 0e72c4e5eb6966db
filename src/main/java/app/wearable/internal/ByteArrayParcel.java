/*
 * Wraps one byte array as a Parcelable. writeToParcel stores it as field 1, and ByteArrayCreator,
 * published as CREATOR, reads that field back.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelableBase;

public final class ByteArrayParcel
    extends SafeParcelableBase {
  public static final Parcelable.Creator<ByteArrayParcel> CREATOR = new ByteArrayCreator();
  private final byte[] bytes;

  public ByteArrayParcel(byte[] bytes) {
    this.bytes = bytes;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    // bytes must be non-null here because its length is read. A fresh copy is written, not the
    // held array.
    byte[] source = bytes;
    // The flags argument is overwritten with the returned header position, which
    // finishObjectHeader must receive to close the object.
    i = ParcelWriter.beginObjectHeader(parcel);
    byte[] copy = new byte[source.length];
    System.arraycopy(source, 0, copy, 0, source.length);
    ParcelWriter.writeByteArray(parcel, 1, copy, false);
    ParcelWriter.finishObjectHeader(parcel, i);
  }
}
