// Stand-in for Play services' delayed task (play-services-measurement): appContext is the app context whose worker
// runs run().
package com.google.android.gms.measurement.internal;

abstract class DelayedTask {
    final zzgq appContext;

    DelayedTask(zzgq context) {
        this.appContext = context;
    }

    abstract void run();
}
