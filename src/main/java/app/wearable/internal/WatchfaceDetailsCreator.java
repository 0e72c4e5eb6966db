/*
 * Rebuilds a WatchfaceDetails from SafeParcel fields 1 to 7 in a switch, skipping any other id. It
 * reads four strings (ids 1, 2, 4 and 5), a nested NodeInfo at id 3, a Float at id 6 and a nested
 * AppWearDetails at id 7. Nested objects are decoded by their own CREATORs inside this loop, so
 * AppWearDetailsCreator runs here whenever field 7 is present.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class WatchfaceDetailsCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      String stringField1 = null;
      String stringField2 = null;
      NodeInfo nodeInfo = null;
      String stringField4 = null;
      String stringField5 = null;
      // Kept as a boxed Float so that an absent field 6 stays null, which is distinct from a
      // written 0.0f.
      Float floatField6 = null;
      AppWearDetails appWearDetails = null;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            stringField1 = SafeParcelReader.createString(parcel, header);
            break;
         case 2:
            stringField2 = SafeParcelReader.createString(parcel, header);
            break;
         case 3:
            nodeInfo = (NodeInfo)SafeParcelReader.createParcelable(parcel, header, NodeInfo.CREATOR);
            break;
         case 4:
            stringField4 = SafeParcelReader.createString(parcel, header);
            break;
         case 5:
            stringField5 = SafeParcelReader.createString(parcel, header);
            break;
         case 6:
            floatField6 = SafeParcelReader.readFloatObject(parcel, header);
            break;
         case 7:
            appWearDetails = (AppWearDetails)SafeParcelReader.createParcelable(parcel, header, AppWearDetails.CREATOR);
            break;
         default:
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      // The arguments follow field-id order 1 to 7, whatever order the fields arrived in within
      // the parcel.
      return new WatchfaceDetails(stringField1, stringField2, nodeInfo, stringField4, stringField5, floatField6, appWearDetails);
   }

   @Override
   public final Object[] newArray(int size) {
      return new WatchfaceDetails[size];
   }
}
