/*
 * Pairs an executor with listener c. On a task callback it checks c under lock b and, if c is
 * still set, submits an f for this wrapper and the task to the executor.
 */
package com.google.android.gms.f;

import java.util.concurrent.Executor;

final class e<TResult> implements g<TResult> {
    final Object b = new Object();
    private final Executor a;
    a<TResult> c;

    public e(Executor executor, a<TResult> listener) {
        a = executor;
        this.c = listener;
    }

    @Override
    public final void a(b<TResult> task) {
        synchronized (this.b) {
            // listener already removed: nothing to notify
            if (c == null) {
                return;
            }
        }
        a.execute(new f(this, task));
    }
}
