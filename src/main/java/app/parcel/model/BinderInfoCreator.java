/*
 * Rebuilds a BinderInfo from a SafeParcel-encoded Parcel. The object header gives the end offset,
 * then tagged fields are read one by one until the parcel position reaches it. If an id is
 * repeated, the last value read wins.
 */
package app.parcel.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.SafeParcelReader;

public final class BinderInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these defaults: a null name and binder, and false
        // flags.
        String name = null;
        IBinder binder = null;
        boolean flag3 = false;
        boolean flag4 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                name = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                binder = SafeParcelReader.readIBinder(parcel, header);
            } else if (fieldId == 3) {
                flag3 = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                flag4 = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BinderInfo(name, binder, flag3, flag4);
    }

    @Override
    public final Object[] newArray(int size) {
        // Creator contract: an array of the requested size, with every slot null.
        return new BinderInfo[size];
    }
}
