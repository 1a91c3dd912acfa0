package com.google.android.gms.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

final class oOo0oooO implements Runnable {
    private final zziz OooOO0o;
    private final boolean OooO0oO;
    private final boolean OooO0oo;
    private final zzan OooO;
    private final zzm OooOO0;
    private final String OooOO0O;

    oOo0oooO(zziz helper, boolean directSend, boolean nullifyEvent, zzan event, zzm metadata, String origin) {
        this.OooOO0o = helper;
        this.OooO0oO = directSend;
        this.OooO0oo = nullifyEvent;
        this.OooO = event;
        this.OooOO0 = metadata;
        this.OooOO0O = origin;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzfb service = this.OooOO0o.OooO0Oo;
        if (service == null) {
            this.OooOO0o.zzr().OooOoo().OooO00o("Discarding data. Failed to send event to service");
            return;
        }
        if (this.OooO0oO) {
            this.OooOO0o.Oooo00o(service, this.OooO0oo ? null : this.OooO, this.OooOO0);
        } else {
            try {
                if (TextUtils.isEmpty(this.OooOO0O)) {
                    service.o00Ooo(this.OooO, this.OooOO0);
                } else {
                    service.oo000o(this.OooO, this.OooOO0O, this.OooOO0o.zzr().Oooo0o0());
                }
            } catch (RemoteException e) {
                this.OooOO0o.zzr().OooOoo().OooO0O0("Failed to send event to the service", e);
            }
        }
        this.OooOO0o.OoooOoO();
    }
}
