/*
 * Holds a one-time outcome: flag c, result d and exception e, all guarded by lock a, with
 * listeners kept in b. Each completing call sets the state under the lock, then calls b.a(this)
 * outside it. A listener added later triggers d(), which makes the same call if the task is
 * already done.
 */
package com.google.android.gms.f;

import com.google.android.gms.common.internal.ad;

import java.util.concurrent.Executor;

final class i<TResult> extends b<TResult> {
    private boolean c;
    private TResult d;
    private Exception e;
    private final Object a = new Object();
    private final h<TResult> b = new h<>();

    // Fails if a result or an exception has already been set
    private final void c() {
        ad.a(!c, "Task is already complete");
    }

    // Notifies the listeners only once the task has completed
    private final void d() {
        synchronized (a) {
            if (!c) {
                return;
            }
        }
        b.a(this);
    }

    @Override
    public final b<TResult> a(Executor executor, a<TResult> listener) {
        // The listener is registered before the completion check, so an already finished task
        // still calls b.a(this) again through d().
        b.a(new e(executor, listener));
        d();
        return this;
    }

    public final void a(Exception exception) {
        ad.a(exception, "Exception must not be null");
        synchronized (a) {
            c();
            c = true;
            e = exception;
        }
        b.a(this);
    }

    public final void a(TResult result) {
        synchronized (a) {
            c();
            c = true;
            this.d = result;
        }
        b.a(this);
    }

    @Override
    public final boolean a() {
        synchronized (a) {
            // A null result still counts as success; a pending or failed task gives false.
            return c && e == null;
        }
    }

    @Override
    public final Exception b() {
        synchronized (a) {
            return e;
        }
    }

    public final boolean b(Exception exception) {
        boolean success = true;
        ad.a(exception, "Exception must not be null");
        synchronized (a) {
            // A second completion returns false here instead of failing through c().
            if (c) {
                return false;
            }
            c = true;
            e = exception;
        }
        b.a(this);
        return success;
    }
}
