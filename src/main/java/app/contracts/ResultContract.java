/*
 * Base type for the contracts. Subclasses build the launch Intent from an input and turn a result
 * code and Intent into an output.
 */
package app.contracts;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultContract {

   public abstract Object parseResult(int code, Intent intent);

   public abstract Intent createIntent(Context context, Object input);

   /**
    * Optional shortcut answered without launching; this default returns null, meaning no shortcut.
    */
   public ContractResult createResult(Context context, Object input) {
      Intrinsics.checkNotNullParameter(context, "context");
      return null;
   }

   public static final class ContractResult {
      private final Object value;

      public ContractResult(Object value) {
         this.value = value;
      }

      public final Object getValue() {
         return this.value;
      }
   }
}
