/*
 * When run, passes a DelayedTaskRun that wraps itself to runOnWorker of the task's app context,
 * carrying the task and an interval in milliseconds.
 */
package com.google.android.gms.measurement.internal;

final class DelayedTaskPost implements Runnable {
    final DelayedTask task;
    long intervalMillis;

    DelayedTaskPost(DelayedTask task, long intervalMillis) {
        this.task = task;
        this.intervalMillis = intervalMillis;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.task.appContext.zzq().runOnWorker(new DelayedTaskRun(this));
    }
}
