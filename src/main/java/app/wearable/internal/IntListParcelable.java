/*
 * Pairs an int named count with a list, writing count as SafeParcel field 2 and the list as a
 * typed list in field 3. IntListParcelableCreator rebuilds that list with PreferenceStore.CREATOR,
 * so its items need to be PreferenceStore objects to read back as written.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class IntListParcelable extends AbstractSafeParcelable {
   public static final Parcelable.Creator<IntListParcelable> CREATOR = new IntListParcelableCreator();
   public final int count;
   public final List items;

   public IntListParcelable(int i, List list) {
      this.count = i;
      this.items = list;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int count = this.count;
      int header = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeInt(parcel, 2, count);
      SafeParcelWriter.writeTypedList(parcel, 3, this.items, false);
      SafeParcelWriter.finishObjectHeader(parcel, header);
   }
}
