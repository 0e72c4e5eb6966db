/*
 * Holds whether an app is a watch face plus its watch-face category list. writeToParcel writes
 * them as SafeParcel field 1 (boolean) and field 2 (string list) for AppWearDetailsCreator to read
 * back. equals and hashCode both use exactly these two fields, so equal instances also hash alike.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class AppWearDetails extends AbstractSafeParcelable {
   public static final Parcelable.Creator<AppWearDetails> CREATOR = new AppWearDetailsCreator();
   public final boolean isWatchface;
   public final List watchfaceCategories;

   public AppWearDetails(boolean isWatchface, List watchfaceCategories) {
      this.isWatchface = isWatchface;
      this.watchfaceCategories = watchfaceCategories;
   }

   @Override
   public final boolean equals(Object o) {
      boolean result;
      if (this == o) {
         result = true;
      } else {
         if (o != null) {
            Class otherClass = o.getClass();
            // Compares exact classes rather than using instanceof. Objects.equals treats two null
            // lists as equal, so (true, null) equals (true, null), while (true, [a]) differs from
            // (false, [a]).
            if (AppWearDetails.class == otherClass) {
               AppWearDetails other = (AppWearDetails)o;
               if (this.isWatchface == other.isWatchface && Objects.equals(this.watchfaceCategories, other.watchfaceCategories)) {
                  result = true;
                  return result;
               }
            }
         }

         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return Objects.hash(this.isWatchface, this.watchfaceCategories);
   }

   @Override
   public final String toString() {
      boolean watchface = this.isWatchface;
      // String.valueOf prints a null list as "null", giving for example
      // "AppWearDetailsParcelable{isWatchface=false, watchfaceCategories=null}".
      String categories = String.valueOf(this.watchfaceCategories);
      StringBuilder builder = new StringBuilder("AppWearDetailsParcelable{isWatchface=");
      builder.append(watchface);
      builder.append(", watchfaceCategories=");
      builder.append(categories);
      builder.append("}");
      return builder.toString();
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      boolean watchface = this.isWatchface;
      int header = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeBoolean(parcel, 1, watchface);
      SafeParcelWriter.writeStringList(parcel, 2, this.watchfaceCategories, false);
      SafeParcelWriter.finishObjectHeader(parcel, header);
   }
}
