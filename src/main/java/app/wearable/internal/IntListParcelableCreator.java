/*
 * Rebuilds an IntListParcelable by reading each field up to the object's end. Field 2 becomes
 * count, and field 3 becomes a typed list decoded element by element with PreferenceStore.CREATOR.
 * Other ids are skipped, then the reader checks that the parcel ended exactly at that end.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import safeparcel.SafeParcelReader;

public final class IntListParcelableCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // With no field 3 present, items stays null rather than becoming an empty list, and an
      // absent field 2 leaves count at 0.
      ArrayList items = null;
      int count = 0;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 2) {
            if (fieldId != 3) {
               SafeParcelReader.skipUnknownField(parcel, header);
            } else {
               items = SafeParcelReader.createTypedList(parcel, header, PreferenceStore.CREATOR);
            }
         } else {
            count = SafeParcelReader.readInt(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new IntListParcelable(count, items);
   }

   @Override
   public final Object[] newArray(int size) {
      return new IntListParcelable[size];
   }
}
