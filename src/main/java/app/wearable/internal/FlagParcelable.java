/*
 * Carries an id and an enabled flag through a Parcel. writeToParcel stores id as SafeParcel field
 * 1 and enabled as field 2, the same ids FlagParcelableCreator reads back. The constructor takes
 * the id first, then the flag.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class FlagParcelable extends AbstractSafeParcelable {
   public static final Parcelable.Creator<FlagParcelable> CREATOR = new FlagParcelableCreator();
   public final boolean enabled;
   public final int id;

   public FlagParcelable(int i, boolean z) {
      this.id = i;
      this.enabled = z;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int id = this.id;
      int header = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeInt(parcel, 1, id);
      SafeParcelWriter.writeBoolean(parcel, 2, this.enabled);
      SafeParcelWriter.finishObjectHeader(parcel, header);
   }
}
