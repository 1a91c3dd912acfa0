package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzn;

import java.util.ArrayList;

final class ooo0o implements Runnable {
    private final zziz OooOO0O;
    private final String OooO0oO;
    private final String OooO0oo;
    private final zzm OooO;
    private final zzn OooOO0;

    ooo0o(zziz helper, String packageName, String origin, zzm metadata, zzn callback) {
        this.OooOO0O = helper;
        this.OooO0oO = packageName;
        this.OooO0oo = origin;
        this.OooO = metadata;
        this.OooOO0 = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArrayList<Bundle> list = new ArrayList<>();
        try {
            zzfb service = this.OooOO0O.OooO0Oo;
            if (service == null) {
                this.OooOO0O.zzr().OooOoo().OooO0OO("Failed to get conditional properties; not connected to service", this.OooO0oO, this.OooO0oo);
                return;
            }
            list = zzla.ooOO(service.OooOoo(this.OooO0oO, this.OooO0oo, this.OooO));
            this.OooOO0O.OoooOoO();
        } catch (RemoteException e) {
            this.OooOO0O.zzr().OooOoo().OooO0Oo("Failed to get conditional properties; remote exception", this.OooO0oO, this.OooO0oo, e);
        } finally {
            this.OooOO0O.OooO0oo().Oooo0oO(this.OooOO0, list);
        }
    }
}
