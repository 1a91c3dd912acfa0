// Stand-in for Play services' measurement service implementation (play-services-measurement): OooO0oO is its
// app context.
package com.google.android.gms.measurement.internal;

final class zzgr {
    final zzgq OooO0oO;

    zzgr(zzgq context) {
        this.OooO0oO = context;
    }
}
