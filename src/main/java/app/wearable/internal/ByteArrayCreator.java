/*
 * Rebuilds a ByteArrayParcel from a parcel. The object header gives the end position, and each
 * field header inside that range is read in turn. Field 1 supplies the bytes, any other id is
 * skipped, and ensureAtEnd is then called with that end.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class ByteArrayCreator
        implements Parcelable.Creator<ByteArrayParcel> {
    @Override
    public final
    ByteArrayParcel createFromParcel(Parcel parcel) {
        // Stays null if no field 1 appears, and that null is passed to the constructor. If field 1
        // is repeated, the last one read wins.
        byte[] bytes = null;
        int end = ParcelReader.readObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
                case 1:
                    bytes = ParcelReader.readByteArray(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ByteArrayParcel(bytes);
    }

    @Override
    public final
    ByteArrayParcel[] newArray(int size) {
        return new ByteArrayParcel[size];
    }
}
