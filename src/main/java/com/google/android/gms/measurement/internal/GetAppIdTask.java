/*
 * When run, reads the app id from the service's app context and sends it as a string to the
 * callback through the context's utils.
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.zzn;

final class GetAppIdTask implements Runnable {
    private final AppMeasurementDynamiteService service;
    private final zzn callback;

    GetAppIdTask(AppMeasurementDynamiteService service, zzn callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.service.appContext.utils().sendString(this.callback, this.service.appContext.getAppId());
    }
}
