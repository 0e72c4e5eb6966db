package app.anim;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import androidx.collection.l_2;

import java.util.ArrayList;

/**
 * Drives the frame callbacks of the animations running on one thread. A callback can be
 * registered with a delay, it then receives frames only once that delay has passed.
 */
public class AnimationHandler {
    /**
     * One handler per thread, created lazily by getInstance.
     */
    private static final ThreadLocal<AnimationHandler> instanceHolder = new ThreadLocal<>();
    /**
     * Maps a delayed callback to the uptime in milliseconds before which it gets no frames.
     */
    private final l_2 startTimes = new l_2();
    /**
     * Removed callbacks become null slots so indices stay valid during a frame pass;
     * cleanUpCallbacks drops them afterwards.
     */
    final ArrayList callbacks = new ArrayList<AnimationFrameCallback>();
    /**
     * Runs on frame tick.
     */
    private final FrameTick frameTick = new FrameTick();
    private final Runnable frameCallback = () -> doFrame();
    long lastFrameTime = 0;
    private Scheduler scheduler;
    // set when callbacks were removed and null entries are left in the list
    private boolean needsCleanup = false;
    public float durationScale = 1f;

    /**
     * @param scheduler The host runtime scheduler.
     */
    public AnimationHandler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * The first call on a thread creates a Choreographer scheduler, which requires that thread to
     * have a Looper.
     */
    static AnimationHandler getInstance() {
        if (instanceHolder.get() == null) {
            instanceHolder.set(new AnimationHandler(new ChoreographerScheduler()));
        }
        return instanceHolder.get();
    }

    // true when the callback has no pending start time or its start time has passed
    private boolean removeIfMiss(AnimationFrameCallback previous, long frameTime) {
        Long startTime = (Long) startTimes.get(previous);
        if (startTime == null) {
            return true;
        }
        // Strict comparison: a start time equal to now waits one more frame. Once passed, the
        // entry is dropped so later frames skip the delay check.
        if (startTime < frameTime) {
            startTimes.remove(previous);
            return true;
        }
        return false;
    }

    private void doFrame() {
        frameTick.doFrame();
    }

    void addAnimationFrameCallback(final AnimationFrameCallback callback, long delay) {
        // The first callback starts the frame loop; later ones join it. On Android 13 and later it
        // also reads the duration scale and listens for changes.
        if (callbacks.size() == 0) {
            scheduler.postFrameCallback(frameCallback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                durationScale = ValueAnimator.getDurationScale();
                if (scaleProvider == null) {
                    scaleProvider = new DurationScaleProvider();
                }

                scaleProvider.register();
            }
        }
        // A duplicate is not added twice, but a positive delay still replaces its start time. A
        // zero or negative delay leaves any earlier start time.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        if (delay > 0) {
            // Uses the same uptime clock as doAnimationFrame.
            startTimes.put(callback, (SystemClock.uptimeMillis() + delay));
        }
    }

    public ScaleProvider scaleProvider;

    boolean isCurrentThread() {
        return scheduler.isCurrentThread();
    }

    /**
     * Remove the callback from the list, this must be called on the host runtime thread.
     *
     */
    void removeCallback(AnimationFrameCallback callback) {
        // The slot is nulled instead of removed, since this may run while doAnimationFrame
        // iterates the list.
        startTimes.remove(callback);
        int id = callbacks.indexOf(callback);
        if (id >= 0) {
            callbacks.set(id, null);
            needsCleanup = true;
        }
    }

    /**
     * Provider of the animator duration scale, following its changes.
     */
    public class DurationScaleProvider implements ScaleProvider
    {
        ValueAnimator.DurationScaleChangeListener listener;

        @Override
        public boolean register()
        {
            // Registering again while a listener exists changes nothing and reports success.
            if (listener == null) {
                listener = scale -> onScaleChanged(scale);
                return ValueAnimator.registerDurationScaleChangeListener(listener);
            }
            return true;
        }

        @Override
        public boolean unregister()
        {
            boolean isUnregister = ValueAnimator.unregisterDurationScaleChangeListener(listener);
            listener = null;
            return isUnregister;
        }

        private void onScaleChanged(float scale) {
            durationScale = scale;
        }
    }

    public interface ScaleProvider {
        boolean unregister();

        boolean register();
    }

    /**
     * Callbacks that receive the animation frames.
     */
    interface AnimationFrameCallback {
        /**
         * Run animation based on the frame time.
         *
         */
        boolean doFrame(long frameTime);
    }

    /**
     * Default provider of timing pulse that uses Choreographer for frame callbacks.
     */
    static final class ChoreographerScheduler implements Scheduler {

        private final Looper looper; //to get current thread
        private final Choreographer choreographer;



        ChoreographerScheduler() {
            choreographer = Choreographer.getInstance();
            looper = Looper.myLooper();
        }

        @SuppressWarnings("CodeBlock2Expr")
        @Override
        public void postFrameCallback(Runnable runnable) {
            // frameTimeNanos is ignored; FrameTick takes its own uptime instead.
            choreographer.postFrameCallback(frameTimeNanos -> {
                runCallback(runnable, frameTimeNanos);
            });
        }

        @Override
        public boolean isCurrentThread() {
            return Thread.currentThread() == looper.getThread();
        }

        /** @noinspection unused*/
        private static void runCallback(Runnable runnable, long frameTimeNanos) {
            runnable.run();
        }
    }

    /**
     * Runnable that should be run on a pulse and posted on the scheduler.
     */
    private class FrameTick
    {

        void doFrame()
        {
            lastFrameTime = SystemClock.uptimeMillis();
            doAnimationFrame(lastFrameTime);
            // Cleanup has already removed null slots, so an empty list ends the loop until the
            // next add restarts it.
            if (callbacks.size() > 0) {
                scheduler.postFrameCallback(frameCallback);
            }
        }
    }

    void doAnimationFrame(long frameTime) {
        // Start times are checked against the current uptime, not the frame time handed to
        // callbacks.
        long currentTime = SystemClock.uptimeMillis();

        int i = 0;
        // The size is re-read on each pass, so callbacks added during this frame also run in it.
        while (i < callbacks.size()) {
            AnimationFrameCallback callback = (AnimationFrameCallback) callbacks.get(i);
            if (callback == null) {
                ++i;
                continue;
            }
            if (removeIfMiss(callback, currentTime)) {
                callback.doFrame(frameTime);
            }
            i++;
        }

        cleanUpCallbacks();
    }

    public float getDurationScale() {
        return durationScale;
    }

    private void cleanUpCallbacks() {
        if (!needsCleanup) {
            return;
        }

        // Walking backwards keeps removals from shifting entries not yet visited.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Object callback = callbacks.get(i);
            if (callback == null) {
                callbacks.remove(i);
            }
        }
        // When the last callback goes, stop following scale changes; the provider was created
        // under the same version check.
        if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            scaleProvider.unregister();
        }
        needsCleanup = false;
    }
}
