package com.google.android.gms.measurement.internal;

final class ooooO000 implements Runnable {
    final oOO00 OooO0oo;
    long OooO0oO;

    ooooO000(oOO00 owner, long intervalMillis) {
        this.OooO0oo = owner;
        this.OooO0oO = intervalMillis;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.OooO0oo.OooO0O0.zzq().OooOo0O(new oOO00OO(this));
    }
}
