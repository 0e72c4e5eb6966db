/*
 * Rebuilds an IntPairParcel from a parcel. Within the object header's bounds, field 2 gives the
 * first int, field 3 gives the second, and other ids are skipped.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class IntPairCreator implements Parcelable.Creator<IntPairParcel> {
    @Override
    public final IntPairParcel createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int i = 0;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // The nested ifs act as a switch on the id. Missing fields stay 0, so only field 3 = 7
            // yields IntPairParcel(0, 7), and a repeated id keeps its last value.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    ParcelReader.skipField(parcel, header);
                } else {
                    i2 = ParcelReader.readInt(parcel, header);
                }
            } else {
                i = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new IntPairParcel(i, i2);
    }

    @Override
    public final IntPairParcel[] newArray(int i) {
        return new IntPairParcel[i];
    }
}
