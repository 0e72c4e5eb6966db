/*
 * Forwards one font lookup result to a FontCallback on a supplied Executor, so the callback runs
 * wherever that executor runs tasks. onFontResult picks the path. A successful result delivers its
 * typeface through onTypefaceRetrieved, and any other result delivers its reason code through
 * onRequestFailed. Each result leads to exactly one callback call.
 */
package app.fonts;

import android.graphics.Typeface;

import java.util.concurrent.Executor;

class FontCallbackDispatcher {
    private final BackupListAdapter.FontCallback callback;
    private final Executor executor;

    FontCallbackDispatcher(BackupListAdapter.FontCallback callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    private void dispatchError(final int reason) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final BackupListAdapter.FontCallback callback = this.callback;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailed(reason);
            }
        });
    }

    private void dispatchTypeface(final Typeface tf) {
        final BackupListAdapter.FontCallback callback = this.callback;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onTypefaceRetrieved(tf);
            }
        });
    }

    void onFontResult(LifecycleOwner.FontResult result) {
        // Success decides which single callback method fires; typeface is read only on that path.
        if (result.isSuccess()) {
            dispatchTypeface(result.typeface);
        } else {
            dispatchError(result.reason);
        }
    }
}
