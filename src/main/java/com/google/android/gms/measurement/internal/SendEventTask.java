/*
 * Sends an event to the bound measurement service, either through the client's sendToService or by
 * a remote logEvent call. With no service bound, the event is logged as discarded and nothing else
 * runs. Otherwise markUsed follows either path, even after a caught RemoteException.
 */
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

final class SendEventTask implements Runnable {
    private final zziz client;
    private final boolean directSend;
    private final boolean nullifyEvent;
    private final zzan event;
    private final zzm metadata;
    private final String origin;

    SendEventTask(zziz client, boolean directSend, boolean nullifyEvent, zzan event, zzm metadata, String origin) {
        this.client = client;
        this.directSend = directSend;
        this.nullifyEvent = nullifyEvent;
        this.event = event;
        this.metadata = metadata;
        this.origin = origin;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzfb service = this.client.service;
        if (service == null) {
            this.client.zzr().error().log("Discarding data. Failed to send event to service");
            return;
        }
        if (this.directSend) {
            // With nullifyEvent set, null goes to sendToService in place of the event.
            this.client.sendToService(service, this.nullifyEvent ? null : this.event, this.metadata);
        } else {
            try {
                // An empty or null origin picks the overload that takes the metadata. Otherwise
                // the origin and the log tag from zzr are passed instead.
                if (TextUtils.isEmpty(this.origin)) {
                    service.logEvent(this.event, this.metadata);
                } else {
                    service.logEvent(this.event, this.origin, this.client.zzr().getLogTag());
                }
            } catch (RemoteException e) {
                this.client.zzr().error().log("Failed to send event to the service", e);
            }
        }
        this.client.markUsed();
    }
}
