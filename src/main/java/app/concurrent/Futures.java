package app.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import app.common.Checks;
import app.common.ToStringHelper;

/**
 * Static helpers for {@link Future} instances.
 */
public abstract class Futures extends FutureUtils {

    /**
     * Registers a callback that receives the future's result or failure once the
     * future is complete; it is run on the given executor.
     */
    public static void addCallback(
            ListenableFuture future,
            ResultCallback callback,
            Executor executor) {

        // Only the callback is checked here; a null future fails on the addListener call just
        // below.
        Checks.notNull(callback);
        future.addListener(new CallbackRunner(future, callback), executor);
    }

    /**
     * Returns the result of a future that must already be done.
     */
    public static Object getDone(Future future) throws ExecutionException {
        Checks.require(future.isDone(), "Future was expected to be done: %s", future);
        return FutureResults.getResult(future);
    }

    /**
     * This runs as the future's listener, so the future is complete by then and getDone's isDone
     * check holds.
     */
    private static final class CallbackRunner implements Runnable {
        final Future<?> future;
        final ResultCallback callback;

        CallbackRunner(Future future, ResultCallback callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Object obj;
            try {
                obj = getDone(future);
            } catch (ExecutionException e) {
                // The ExecutionException is unwrapped, so the callback gets the task's own
                // exception.
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error t) {
                // Runtime exceptions and errors thrown while reading the result also go to
                // onFailure.
                callback.onFailure(t);
                return;
            }
            // This call is outside the try block, so an exception thrown by onSuccess is never
            // passed to onFailure.
            callback.onSuccess(obj);
        }

        @Override
        public String toString() {
            return ToStringHelper.of(this).add(callback).toString();
        }
    }

}
