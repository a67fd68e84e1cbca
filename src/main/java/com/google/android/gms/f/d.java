/*
 * Builds new i tasks. One overload completes the task at once with an exception and another with a
 * result. The third queues a j holding the task and the callable on the executor.
 */
package com.google.android.gms.f;

import com.google.android.gms.common.internal.ad;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class d {
    public static <TResult> b<TResult> a(Exception exception) {
        i<TResult> task = new i<>();
        task.a(exception);
        return task;
    }

    public static <TResult> b<TResult> a(TResult result) {
        i<TResult> task = new i<>();
        task.a(result);
        return task;
    }

    // Runs the callable on the executor and completes the returned task with its outcome
    public static <TResult> b<TResult> a(Executor executor, Callable<TResult> callable) {
        ad.a(executor, "Executor must not be null");
        ad.a(callable, "Callback must not be null");
        i<TResult> task = new i<>();
        // The task is returned right after execute, and may still be pending.
        executor.execute(new j(task, callable));
        return task;
    }
}
