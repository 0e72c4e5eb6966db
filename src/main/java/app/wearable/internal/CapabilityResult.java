/*
 * Pairs a call Status with this package's CapabilityInfo and stores both as given, null included.
 * getCapability narrows the interface's return type to that class. It is the method the lambda in
 * CapabilityClient.getCapability calls on a GetCapabilityResult.
 */
package app.wearable.internal;

import com.google.android.gms.common.api.Status;

public final class CapabilityResult implements wearable.CapabilityApi.GetCapabilityResult {
   private final app.wearable.internal.CapabilityInfo capability;
   private final Status status;

   public CapabilityResult(Status status, app.wearable.internal.CapabilityInfo capability) {
      this.status = status;
      this.capability = capability;
   }

   @Override
   public final Status getStatus() {
      Status currentStatus = this.status;
      return currentStatus;
   }

   @Override
   public final app.wearable.internal.CapabilityInfo getCapability() {
      app.wearable.internal.CapabilityInfo currentCapability = this.capability;
      return currentCapability;
   }
}
