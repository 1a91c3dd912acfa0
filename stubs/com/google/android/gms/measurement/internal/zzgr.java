// Stand-in for Play services' measurement service implementation (play-services-measurement): appContext is its
// app context.
package com.google.android.gms.measurement.internal;

final class zzgr {
    final zzgq appContext;

    zzgr(zzgq context) {
        this.appContext = context;
    }
}
