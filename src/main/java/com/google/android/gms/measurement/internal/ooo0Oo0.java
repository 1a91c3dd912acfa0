package com.google.android.gms.measurement.internal;

import java.util.concurrent.Callable;

final class ooo0Oo0 implements Callable {
    private final zzgr OooO0Oo;
    private final zzm OooO00o;
    private final String OooO0O0;
    private final String OooO0OO;

    ooo0Oo0(zzgr service, zzm metadata, String name, String origin) {
        this.OooO0Oo = service;
        this.OooO00o = metadata;
        this.OooO0O0 = name;
        this.OooO0OO = origin;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        this.OooO0Oo.OooO0oO.OoooOoO();
        return this.OooO0Oo.OooO0oO.OoooO00().Oooo00O(this.OooO00o.OooO0oO, this.OooO0O0, this.OooO0OO);
    }
}
