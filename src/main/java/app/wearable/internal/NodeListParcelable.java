/*
 * Carries a version, a list and a nested NodeInfo through a Parcel as SafeParcel fields 1, 2 and
 * 3. The list is written as a typed list, and NodeListParcelableCreator decodes it with
 * WatchfaceDetails.CREATOR. It must therefore hold WatchfaceDetails objects to survive the round
 * trip.
 */
package app.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class NodeListParcelable extends AbstractSafeParcelable {
   public static final Parcelable.Creator<NodeListParcelable> CREATOR = new NodeListParcelableCreator();
   public final NodeInfo nodeInfo;
   public final List nodes;
   public final int version;

   public NodeListParcelable(int i, List list, NodeInfo nodeInfo) {
      this.version = i;
      this.nodes = list;
      this.nodeInfo = nodeInfo;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int version = this.version;
      int header = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeInt(parcel, 1, version);
      SafeParcelWriter.writeTypedList(parcel, 2, this.nodes, false);
      SafeParcelWriter.writeParcelable(parcel, 3, this.nodeInfo, flags, false);
      SafeParcelWriter.finishObjectHeader(parcel, header);
   }
}
