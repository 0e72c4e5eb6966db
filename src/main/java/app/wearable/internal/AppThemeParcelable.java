/*
 * Carries a version number and an AppTheme through a Parcel in the SafeParcel layout.
 * writeToParcel puts version under field id 2 and theme under field id 3 inside one object header.
 * AppThemeParcelableCreator, the CREATOR, reads those same ids back into a new instance.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.AppTheme;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class AppThemeParcelable extends AbstractSafeParcelable {
   public static final Parcelable.Creator<AppThemeParcelable> CREATOR = new AppThemeParcelableCreator();
   public final AppTheme theme;
   public final int version;

   public AppThemeParcelable(int i, AppTheme appTheme) {
      this.version = i;
      this.theme = appTheme;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int version = this.version;
      int header = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeInt(parcel, 2, version);
      SafeParcelWriter.writeParcelable(parcel, 3, this.theme, flags, false);
      SafeParcelWriter.finishObjectHeader(parcel, header);
   }
}
