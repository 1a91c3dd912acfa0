// Stand-in for Play services' measurement component base (play-services-measurement): OooO00o is the app context.
package com.google.android.gms.measurement.internal;

abstract class oO0OoOO0 {
    final zzgq OooO00o;

    oO0OoOO0(zzgq context) {
        this.OooO00o = context;
    }
}
