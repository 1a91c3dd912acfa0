// Stand-in for Play services' measurement service client (play-services-measurement): holds the service binder
// (service, null while not connected) and sends parcels to it.
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;

final class zziz {
    zzfb service;
    long lastUse;
    private final zzfj logger = new zzfj();
    private final zzla utils = new zzla();

    zzfj zzr() {
        return logger;
    }

    zzla utils() {
        return utils;
    }

    void sendToService(zzfb service, Object parcel, zzm metadata) {
        try {
            if (parcel instanceof zzan) {
                service.logEvent((zzan) parcel, metadata);
            } else if (parcel instanceof zzv) {
                service.setConditionalUserProperty((zzv) parcel, metadata);
            }
        } catch (RemoteException e) {
            logger.error().log("Failed to send to the service", e);
        }
    }

    void markUsed() {
        lastUse = System.currentTimeMillis();
    }
}
