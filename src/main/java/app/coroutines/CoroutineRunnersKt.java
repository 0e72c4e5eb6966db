/*
 * Two helpers run a two-argument block, cast through r_2.a, on a receiver and route its outcome.
 * runSuspendAndResume passes the result, or a caught throwable wrapped by n_2.a, to l on the
 * object g_2.a builds from completion. runUndispatched instead feeds the result into the
 * coroutine's a0, then returns the resulting state or throws it.
 */
package app.coroutines;

import O2.m_2;
import O2.n_2;

import Q2.d_2;

import R2.b_2;

import S2.g_2;

import Y2.p_2;

import Z2.r_2;

import g3.n0_2;
import g3.s_2;

import app.reactive.C_2;
import app.reactive.x_2;

public abstract class CoroutineRunnersKt {
    public static final void runSuspendAndResume(p_2 block, Object r, d_2 completion) {
        d_2 probed = g_2.a(completion);
        Object result;
        try {
            Q2.g_2 context = completion.c();
            // C_2.c runs on the context before the call. Its return value goes back to C_2.a in
            // the finally, so that pairing happens whether the block returns or throws.
            Object previous = C_2.c(context, null);
            try {
                result = ((p_2) r_2.a(block, 2)).f(r, probed);
            } finally {
                C_2.a(context, previous);
            }
        } catch (Throwable th) {
            // A throwable from the block or the C_2 calls is delivered through l rather than
            // propagated, and the return skips the second l call.
            m_2.a_2 companion = m_2.a;
            result = n_2.a(th);
            probed.l(m_2.a(result));
            return;
        }
        // A result equal to the b_2.c() marker is not passed to l.
        if (result == b_2.c()) {
            return;
        }
        probed.l(m_2.a(result));
    }

    public static final Object runUndispatched(x_2 coroutine, Object r, p_2 block) {
        try {
            Object result;
            try {
                result = ((p_2) r_2.a(block, 2)).f(r, coroutine);
            } catch (Throwable th) {
                // A throwable from the block becomes an s_2 value, so it flows through a0 like a
                // normal result.
                result = new s_2(th, false, 2, null);
            }
            if (result != b_2.c()) {
                Object state = coroutine.a0(result);
                // If a0 answers n0_2.b, the b_2.c() marker is returned below. An s_2 state has its
                // field a thrown instead.
                if (state != n0_2.b) {
                    if (state instanceof s_2) {
                        throw ((s_2) state).a;
                    }
                    return n0_2.h(state);
                }
            }
            return b_2.c();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
