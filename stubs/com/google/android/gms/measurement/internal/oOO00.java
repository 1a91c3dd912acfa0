// Stand-in for Play services' delayed task (play-services-measurement): OooO0O0 is the app context whose worker
// runs OooO00o.
package com.google.android.gms.measurement.internal;

abstract class oOO00 {
    final zzgq OooO0O0;

    oOO00(zzgq context) {
        this.OooO0O0 = context;
    }

    abstract void OooO00o();
}
