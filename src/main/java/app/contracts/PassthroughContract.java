/*
 * Uses a caller-built Intent as the launch Intent and wraps the returned code and data in an
 * ActivityResult. Apart from null checks, the contract adds nothing.
 */
package app.contracts;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class PassthroughContract extends ResultContract {

    public static final Companion companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return this.createIntent(context, (Intent) input);
    }

    public Intent createIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // Returns the caller's own Intent object, not a copy, with no action or extra added.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }
    }

}
