// Stand-in for Play services' worker step of a delayed task (play-services-measurement): runs the task.
package com.google.android.gms.measurement.internal;

final class oOO00OO implements Runnable {
    private final ooooO000 post;

    oOO00OO(ooooO000 post) {
        this.post = post;
    }

    @Override
    public void run() {
        post.OooO0oo.OooO00o();
    }
}
