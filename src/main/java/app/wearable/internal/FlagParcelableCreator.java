/*
 * Builds a FlagParcelable from SafeParcel data by reading fields until the end reported by
 * validateObjectHeader. Field 1 becomes id, field 2 becomes enabled, and any other id is skipped
 * before the final end check.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class FlagParcelableCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // Fields absent from the parcel keep these defaults, so a parcel carrying just field 2 =
      // true gives FlagParcelable(0, true).
      int id = 0;
      boolean enabled = false;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               SafeParcelReader.skipUnknownField(parcel, header);
            } else {
               enabled = SafeParcelReader.readBoolean(parcel, header);
            }
         } else {
            id = SafeParcelReader.readInt(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new FlagParcelable(id, enabled);
   }

   @Override
   public final Object[] newArray(int size) {
      return new FlagParcelable[size];
   }
}
