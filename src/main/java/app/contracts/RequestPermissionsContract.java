/*
 * Requests a set of runtime permissions. The Object-typed entry points cast to String[] and
 * delegate. The launch Intent carries the permission names under a fixed extra, and the reply is
 * read back as a map from permission name to granted flag. createResult lets a caller skip
 * launching when every permission is already held, and returns null when a launch is still needed.
 */
package app.contracts;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestPermissionsContract extends ResultContract {
   
   public static final Companion companion = new Companion(null);

   @Override
   public Intent createIntent(Context context, Object input) {
      return this.createIntent(context, (String[])input);
   }

   @Override
   public ContractResult createResult(Context context, Object input) {
      return this.checkPermissions(context, (String[])input);
   }

   public Intent createIntent(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return companion.createIntent(input);
   }

   public ContractResult checkPermissions(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      // An empty request is answered at once with an empty map, so nothing needs to be launched.
      if(input.length == 0) {
         return new ContractResult(MapsKt.emptyMap());
      }

      // all permissions must already be granted
      for(String perm : input) {
         // 0 is PackageManager.PERMISSION_GRANTED; a single missing permission returns null,
         // telling the caller to launch the request.
         if(androidx.core.content.ContextCompat.checkSelfPermission(context, perm) != 0) {
            return null;
         }
      }

      // Sized from the input count but never below 16; for example, two permissions still get 16.
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
      Map result = new LinkedHashMap(capacity);

      // The LinkedHashMap keeps request order, and a repeated name ends up as a single entry.
      for(String perm : input){
         Pair pair = TuplesKt.to(perm, Boolean.TRUE);
         result.put(pair.getFirst(), pair.getSecond());
      }

      return new ContractResult(result);
   }

   @Override
   public Map parseResult(int resultCode, Intent intent) {
      // -1 is Activity.RESULT_OK; any other code, a missing Intent or either missing extra yields
      // an empty map.
      if(resultCode != -1) {
         return MapsKt.emptyMap();
      } else if(intent == null) {
         return MapsKt.emptyMap();
      } else {
         String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         if(grantResults != null && permissions != null) {
            Collection granted = new ArrayList(grantResults.length);

            for(int grantResult : grantResults) {
               granted.add(grantResult == 0);
            }

            // zip pairs names and flags by position and stops at the shorter list; for duplicate
            // names, toMap keeps the later flag.
            return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), granted));
         } else {
            return MapsKt.emptyMap();
         }
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public final Intent createIntent(String[] input) {
         Intrinsics.checkNotNullParameter(input, "input");
         Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
         Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
         return intent;
      }

      public Companion(Object marker) {
         this();
      }
   }
}
