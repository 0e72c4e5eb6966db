/*
 * Snapshots another CapabilityInfo's name and node set at construction, so the getters return
 * these stored values and do not call the source again. The Set reference is kept as returned, not
 * copied, and a null source throws NullPointerException at getName.
 */
package app.wearable.internal;

import java.util.Set;

public final class CapabilityInfo implements com.google.android.gms.wearable.CapabilityInfo {
   private final String name;
   private final Set nodes;

   public CapabilityInfo(com.google.android.gms.wearable.CapabilityInfo source) {
      String sourceName = source.getName();
      Set sourceNodes = source.getNodes();
      this.name = sourceName;
      this.nodes = sourceNodes;
   }

   @Override
   public final Set getNodes() {
      return this.nodes;
   }

   @Override
   public final String getName() {
      String currentName = this.name;
      return currentName;
   }
}
