/*
 * Rebuilds a DeviceInfoParcel from a parcel by walking field headers up to the end position given
 * by the object header. Field 2 is an int, fields 3 to 8 and 13 are strings, and fields 9 to 12
 * are bytes; any other id is skipped. Each value lands in its own local, and all twelve go to the
 * constructor in field-id order once the loop ends.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class DeviceInfoCreator implements Parcelable.Creator<DeviceInfoParcel> {

    @Override
    public final DeviceInfoParcel createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        // Absent fields keep these defaults. For example, a parcel holding only field 2 = 5 yields
        // DeviceInfoParcel(5, six nulls, 0, 0, 0, 0, null).
        int i = 0;
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        String str6 = null;
        String str7 = null;
        byte b = 0;
        byte b2 = 0;
        byte b3 = 0;
        byte b4 = 0;

        // A repeated field id overwrites the earlier value, so the last occurrence wins.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    i = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    str = ParcelReader.readString(parcel, header);
                    break;
                case 4:
                    str2 = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    str3 = ParcelReader.readString(parcel, header);
                    break;
                case 6:
                    str4 = ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    str5 = ParcelReader.readString(parcel, header);
                    break;
                case 8:
                    str6 = ParcelReader.readString(parcel, header);
                    break;
                case 9:
                    b = ParcelReader.readByte(parcel, header);
                    break;
                case 10:
                    b2 = ParcelReader.readByte(parcel, header);
                    break;
                case 11:
                    b3 = ParcelReader.readByte(parcel, header);
                    break;
                case 12:
                    b4 = ParcelReader.readByte(parcel, header);
                    break;
                case 13:
                    str7 = ParcelReader.readString(parcel, header);
                    break;
                // Unknown ids, including 1, are skipped, not rejected, so extra fields from a
                // writer do not stop the read.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new DeviceInfoParcel(i, str, str2, str3, str4, str5, str6, b, b2, b3, b4, str7);
    }

    @Override
    public final DeviceInfoParcel[] newArray(int i) {
        return new DeviceInfoParcel[i];
    }
}
