package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.zzn;

final class ooooO0O0 implements Runnable {
    private final AppMeasurementDynamiteService OooO0oo;
    private final zzn OooO0oO;

    ooooO0O0(AppMeasurementDynamiteService service, zzn callback) {
        this.OooO0oo = service;
        this.OooO0oO = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.OooO0oo.OooO0oO.OooOooo().Oooo0oo(this.OooO0oO, this.OooO0oo.OooO0oO.OooOO0O());
    }
}
