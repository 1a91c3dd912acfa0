// Stand-in for Play services' worker step of a delayed task (play-services-measurement): runs the task.
package com.google.android.gms.measurement.internal;

final class DelayedTaskRun implements Runnable {
    private final DelayedTaskPost post;

    DelayedTaskRun(DelayedTaskPost post) {
        this.post = post;
    }

    @Override
    public void run() {
        post.task.run();
    }
}
