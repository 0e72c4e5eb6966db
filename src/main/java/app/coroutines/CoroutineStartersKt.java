/*
 * Starts a block by handing m_2.a(s_2.a) to an object obtained through b_2, using i_2.c or i_2.b.
 * Any throwable raised while starting is first passed to completion.l and then rethrown to the
 * caller. The $default variant fills in the optional onCancellation argument.
 */
package app.coroutines;

import O2.m_2;
import O2.n_2;
import O2.s_2;

import Q2.d_2;

import R2.b_2;

import Y2.l_2;
import Y2.p_2;

import app.reactive.i_2;

public abstract class CoroutineStartersKt {
    public static final void startCoroutine(d_2 receiver, d_2 completion) {
        try {
            d_2 intercepted = b_2.b(receiver);
            m_2.a_2 companion = m_2.a;
            i_2.c(intercepted, m_2.a(s_2.a), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static final void startCoroutineCancellable(p_2 receiver, Object r, d_2 completion, l_2 onCancellation) {
        try {
            // b_2.a combines block, receiver and completion. The cancellation callback is passed
            // to i_2.b alongside the start value.
            d_2 intercepted = b_2.b(b_2.a(receiver, r, completion));
            m_2.a_2 companion = m_2.a;
            i_2.b(intercepted, m_2.a(s_2.a), onCancellation);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    /**
     * Order matters: completion receives the failure through l before th propagates. The caller
     * therefore sees the same throwable the completion was given.
     */
    private static final void resumeWithFailure(d_2 completion, Throwable th) {
        try {
            m_2.a_2 companion = m_2.a;
            completion.l(m_2.a(n_2.a(th)));
            throw th;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void startCoroutineCancellable$default(p_2 receiver, Object r, d_2 completion, l_2 onCancellation, int mask, Object unused) {
        // Bit value 4 marks onCancellation as omitted. For example, mask 4 sends null, while mask
        // 0 keeps the argument.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(receiver, r, completion, onCancellation);
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
