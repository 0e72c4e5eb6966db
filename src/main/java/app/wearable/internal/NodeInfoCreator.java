/*
 * Reads a NodeInfo from SafeParcel data: field 1 as a string, fields 2 and 3 as ints, and any
 * other field skipped. Reading stops at the end position from validateObjectHeader, and
 * ensureAtEnd then checks that the parcel sits exactly there.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class NodeInfoCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      String stringField1 = null;
      // Missing fields keep these defaults. The constructor takes its arguments in field order, so
      // a parcel with only field 3 = 7 yields NodeInfo(null, 0, 7).
      int intField2 = 0;
      int intField3 = 0;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  SafeParcelReader.skipUnknownField(parcel, header);
               } else {
                  intField3 = SafeParcelReader.readInt(parcel, header);
               }
            } else {
               intField2 = SafeParcelReader.readInt(parcel, header);
            }
         } else {
            stringField1 = SafeParcelReader.createString(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new NodeInfo(stringField1, intField2, intField3);
   }

   @Override
   public final Object[] newArray(int size) {
      return new NodeInfo[size];
   }
}
