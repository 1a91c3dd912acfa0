package com.google.android.gms.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

final class ooOOO00O implements Runnable {
    private final zziz OooOOO0;
    private final AtomicReference OooO0oO;
    private final String OooO0oo;
    private final String OooO;
    private final String OooOO0;
    private final boolean OooOO0O;
    private final zzm OooOO0o;

    ooOOO00O(zziz helper, AtomicReference resultRef, String packageName, String name, String origin, boolean includeInternal, zzm metadata) {
        this.OooOOO0 = helper;
        this.OooO0oO = resultRef;
        this.OooO0oo = packageName;
        this.OooO = name;
        this.OooOO0 = origin;
        this.OooOO0O = includeInternal;
        this.OooOO0o = metadata;
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.OooO0oO) {
            try {
                zzfb service = this.OooOOO0.OooO0Oo;
                if (service == null) {
                    this.OooOOO0.zzr().OooOoo().OooO0Oo("(legacy) Failed to get user properties; not connected to service", zzfj.OooOo00(this.OooO0oo), this.OooO, this.OooOO0);
                    this.OooO0oO.set(Collections.emptyList());
                    return;
                }
                if (TextUtils.isEmpty(this.OooO0oo)) {
                    this.OooO0oO.set(service.Oooo00O(this.OooO, this.OooOO0, this.OooOO0O, this.OooOO0o));
                } else {
                    this.OooO0oO.set(service.OooOOO0(this.OooO0oo, this.OooO, this.OooOO0, this.OooOO0O));
                }
                this.OooOOO0.OoooOoO();
            } catch (RemoteException e) {
                this.OooOOO0.zzr().OooOoo().OooO0Oo("(legacy) Failed to get user properties; remote exception", zzfj.OooOo00(this.OooO0oo), this.OooO, e);
                this.OooO0oO.set(Collections.emptyList());
            } finally {
                this.OooO0oO.notify();
            }
        }
    }
}
