/*
 * Rebuilds a NodeListParcelable from SafeParcel data, looping to the object's end and skipping
 * unknown ids. Field 1 gives version, field 2 a list decoded element by element with
 * WatchfaceDetails.CREATOR, and field 3 a NodeInfo through NodeInfo.CREATOR. The constructor takes
 * them in that same order: version, list, NodeInfo.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import safeparcel.SafeParcelReader;

public final class NodeListParcelableCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // Absent fields leave null or 0, so a parcel holding only field 1 = 3 produces
      // NodeListParcelable(3, null, null).
      ArrayList nodes = null;
      int version = 0;
      NodeInfo nodeInfo = null;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  SafeParcelReader.skipUnknownField(parcel, header);
               } else {
                  nodeInfo = (NodeInfo)SafeParcelReader.createParcelable(parcel, header, NodeInfo.CREATOR);
               }
            } else {
               nodes = SafeParcelReader.createTypedList(parcel, header, WatchfaceDetails.CREATOR);
            }
         } else {
            version = SafeParcelReader.readInt(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new NodeListParcelable(version, nodes, nodeInfo);
   }

   @Override
   public final Object[] newArray(int size) {
      return new NodeListParcelable[size];
   }
}
