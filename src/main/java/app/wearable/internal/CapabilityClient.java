/*
 * Answers getCapability by wrapping the capability name and node filter in a CapabilityRequest
 * against the client from asGoogleApiClient. It then turns the pending result into a Task that
 * yields the result's CapabilityInfo. The NoOpCapabilityClient held in the field is passed into
 * every request.
 */
package app.wearable.internal;

import android.content.Context;

import api.GoogleApi;
import api.GoogleApiClient;
import tasks.Task;
import wearable.CapabilityApi;

public final class CapabilityClient extends com.google.android.gms.wearable.CapabilityClient {
   private final CapabilityApi capabilityClient = new NoOpCapabilityClient();

   public CapabilityClient(Context context, GoogleApi.Settings settings) {
      super(context, settings);
   }

   @Override
   public final Task getCapability(String capability, int nodeFilter) {
      com.google.android.gms.common.internal.c_2.a(capability, "capability must not be null");
      GoogleApiClient client = this.asGoogleApiClient();
      // Only filters 0 and 1 set validFilter to true. A filter of 2, for example, leaves it false,
      // and that flag goes to r_2.a before the request is built.
      boolean validFilter;
      if (nodeFilter != 0) {
         if (nodeFilter != 1) {
            validFilter = false;
         } else {
            nodeFilter = 1;
            validFilter = true;
         }
      } else {
         nodeFilter = 0;
         validFilter = true;
      }

      CapabilityApi api = this.capabilityClient;
      com.google.android.gms.common.internal.r_2.a(validFilter);
      CapabilityRequest request = new CapabilityRequest((NoOpCapabilityClient) api, client, capability, nodeFilter);
      return com.google.android.gms.common.internal.PendingResultUtil.toTask(client.a(request),
            result -> ((CapabilityApi.GetCapabilityResult) result).getCapability());
   }
}
