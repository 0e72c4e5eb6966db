/*
 * Task that hands its outcome to the wrapped Callback. afterResume passes the state through
 * ResultStates.recover straight into delegate.resume. afterCompletion recovers the result and
 * sends it through CallbackUtils.dispatched and LifecycleListener.dispatchResult$default instead.
 */
package app.reactive;

import app.suspend.Callback;
import app.suspend.TaskContext;
import app.suspend.frames.StackFrame;
import app.suspend.util.CallbackUtils;
import app.tasks.BaseTask;
import app.tasks.ResultStates;

public class DelegatingSubscriber extends BaseTask implements StackFrame {
    public final Callback delegate;

    public DelegatingSubscriber(TaskContext context, Callback delegate) {
        super(context, true, true);
        this.delegate = delegate;
    }

    @Override
    protected final boolean isScoped() {
        return true;
    }

    @Override
    public final StackFrame getCallerFrame() {
        Callback target = this.delegate;
        // A delegate that is not a StackFrame ends the frame chain with null.
        return target instanceof StackFrame ? (StackFrame) target : null;
    }

    @Override
    protected void afterResume(Object state) {
        this.delegate.resume(ResultStates.recover(state, this.delegate));
    }

    @Override
    protected void afterCompletion(Object result) {
        LifecycleListener.dispatchResult$default(CallbackUtils.dispatched(this.delegate), ResultStates.recover(result, this.delegate), null, 2, null);
    }
}
