/*
 * Rebuilds an AppThemeParcelable from SafeParcel data. After validating the object header, it
 * loops field by field up to the object's end, taking field 2 as version and field 3 as an
 * AppTheme. It skips any other id, then checks that the parcel stopped exactly at that end.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.AppTheme;

import safeparcel.SafeParcelReader;

public final class AppThemeParcelableCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // A field missing from the parcel keeps its default, so a parcel holding only field 2 = 5
      // yields AppThemeParcelable(5, null).
      AppTheme theme = null;
      int version = 0;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 2) {
            if (fieldId != 3) {
               SafeParcelReader.skipUnknownField(parcel, header);
            } else {
               theme = (AppTheme)SafeParcelReader.createParcelable(parcel, header, AppTheme.CREATOR);
            }
         } else {
            version = SafeParcelReader.readInt(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new AppThemeParcelable(version, theme);
   }

   @Override
   public final Object[] newArray(int size) {
      return new AppThemeParcelable[size];
   }
}
