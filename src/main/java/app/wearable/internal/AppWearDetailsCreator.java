/*
 * Reverses AppWearDetails.writeToParcel. It reads fields up to the end position from
 * validateObjectHeader, taking field 1 as isWatchface and field 2 as a string list and skipping
 * other ids. It then checks that the parcel stopped at that end.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import safeparcel.SafeParcelReader;

public final class AppWearDetailsCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // Missing fields keep these defaults, so an object with no fields yields
      // AppWearDetails(false, null), with a null list rather than an empty one.
      ArrayList watchfaceCategories = null;
      boolean isWatchface = false;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               SafeParcelReader.skipUnknownField(parcel, header);
            } else {
               watchfaceCategories = SafeParcelReader.createStringList(parcel, header);
            }
         } else {
            isWatchface = SafeParcelReader.readBoolean(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new AppWearDetails(isWatchface, watchfaceCategories);
   }

   @Override
   public final Object[] newArray(int size) {
      return new AppWearDetails[size];
   }
}
