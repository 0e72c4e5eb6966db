/*
 * Executor that posts every task to the Android main thread's looper, so tasks run there later and
 * never inline.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable r) {
        mainHandler.post(r);
    }
}
