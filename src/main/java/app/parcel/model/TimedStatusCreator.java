/*
 * Rebuilds a TimedStatus from a SafeParcel-encoded Parcel by reading tagged fields up to the end
 * offset given by the object header. Ids 1 to 5 map to enabled, package name, type code, kind code
 * and timestamp, and any other id is skipped.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.SafeParcelReader;

public final class TimedStatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean enabled = false;
        // Without field 5 the timestamp stays -1. Codes missing from the parcel stay 0 and are
        // still passed through the conversion in the TimedStatus constructor.
        long timestamp = -1;
        int typeCode = 0;
        int kindCode = 0;
        String packageName = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                enabled = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 2) {
                packageName = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                typeCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 4) {
                kindCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                timestamp = SafeParcelReader.readLong(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TimedStatus(enabled, packageName, typeCode, kindCode, timestamp);
    }

    @Override
    public final Object[] newArray(int size) {
        // Creator contract: an array of the requested size, with every slot null.
        return new TimedStatus[size];
    }
}
