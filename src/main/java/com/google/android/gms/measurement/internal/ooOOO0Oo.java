package com.google.android.gms.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

final class ooOOO0Oo implements Runnable {
    private final zziz OooOO0o;
    private final boolean OooO0oO;
    private final boolean OooO0oo;
    private final zzv OooO;
    private final zzm OooOO0;
    private final zzv OooOO0O;

    ooOOO0Oo(zziz helper, boolean directSend, boolean nullifyProperty, zzv property, zzm metadata, zzv propertyWrapper) {
        this.OooOO0o = helper;
        this.OooO0oO = directSend;
        this.OooO0oo = nullifyProperty;
        this.OooO = property;
        this.OooOO0 = metadata;
        this.OooOO0O = propertyWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzfb service = this.OooOO0o.OooO0Oo;
        if (service == null) {
            this.OooOO0o.zzr().OooOoo().OooO00o("Discarding data. Failed to send conditional user property to service");
            return;
        }
        if (this.OooO0oO) {
            this.OooOO0o.Oooo00o(service, this.OooO0oo ? null : this.OooO, this.OooOO0);
        } else {
            try {
                if (TextUtils.isEmpty(this.OooOO0O.OooO0oO)) {
                    service.OooOo0O(this.OooO, this.OooOO0);
                } else {
                    service.o0OOO0o(this.OooO);
                }
            } catch (RemoteException e) {
                this.OooOO0o.zzr().OooOoo().OooO0O0("Failed to send conditional user property to the service", e);
            }
        }
        this.OooOO0o.OoooOoO();
    }
}
