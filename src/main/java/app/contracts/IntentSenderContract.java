/*
 * Packages an IntentSenderRequest into an Intent with a fixed action string and a fixed extra key.
 * Whatever result code and Intent come back are wrapped into an ActivityResult unchanged. The
 * Object-typed createIntent casts its input and delegates to the typed overload.
 */
package app.contracts;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

/**
 * Activity result contract takes [IntentSenderRequest] as an input and returns [ActivityResult]
 * as an output.
 */
public final class IntentSenderContract extends ResultContract {

    public static final Companion companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        // A non-IntentSenderRequest input fails here with ClassCastException. A null input passes
        // the cast and is then rejected by the parameter check.
        return this.createIntent(context, (IntentSenderRequest) input);
    }

    public Intent createIntent(Context context, IntentSenderRequest input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        Intent intent = (new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")).putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
        Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_INTENT_SEN…NT_SENDER_REQUEST, input)");
        return intent;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // No result-code filtering: a cancelled result is returned as is, with a possibly null
        // Intent.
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
