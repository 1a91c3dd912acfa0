// Stand-in for Play services' measurement service client (play-services-measurement): holds the service binder
// (OooO0Oo, null while not connected) and sends parcels to it.
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;

final class zziz {
    zzfb OooO0Oo;
    long lastUse;
    private final zzfj logger = new zzfj();
    private final zzla utils = new zzla();

    zzfj zzr() {
        return logger;
    }

    zzla OooO0oo() {
        return utils;
    }

    void Oooo00o(zzfb service, Object parcel, zzm metadata) {
        try {
            if (parcel instanceof zzan) {
                service.o00Ooo((zzan) parcel, metadata);
            } else if (parcel instanceof zzv) {
                service.OooOo0O((zzv) parcel, metadata);
            }
        } catch (RemoteException e) {
            logger.OooOoo().OooO0O0("Failed to send to the service", e);
        }
    }

    void OoooOoO() {
        lastUse = System.currentTimeMillis();
    }
}
