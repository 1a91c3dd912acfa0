/*
 * Sends a conditional user property to the bound measurement service, either through the client's
 * sendToService or by a direct remote call. With no service bound, the data is logged as discarded
 * and markUsed is skipped. Otherwise markUsed runs after either path, even after a caught
 * RemoteException.
 */
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

final class SendConditionalPropertyTask implements Runnable {
    private final zziz client;
    private final boolean directSend;
    private final boolean nullifyProperty;
    private final zzv property;
    private final zzm metadata;
    private final zzv propertyWrapper;

    SendConditionalPropertyTask(zziz client, boolean directSend, boolean nullifyProperty, zzv property, zzm metadata, zzv propertyWrapper) {
        this.client = client;
        this.directSend = directSend;
        this.nullifyProperty = nullifyProperty;
        this.property = property;
        this.metadata = metadata;
        this.propertyWrapper = propertyWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzfb service = this.client.service;
        if (service == null) {
            this.client.zzr().error().log("Discarding data. Failed to send conditional user property to service");
            return;
        }
        if (this.directSend) {
            // With nullifyProperty set, null goes to sendToService in place of the property.
            this.client.sendToService(service, this.nullifyProperty ? null : this.property, this.metadata);
        } else {
            try {
                // The overload is chosen by propertyWrapper's appId. When it is empty or null, the
                // call passes the metadata; otherwise it passes the property alone.
                if (TextUtils.isEmpty(this.propertyWrapper.appId)) {
                    service.setConditionalUserProperty(this.property, this.metadata);
                } else {
                    service.setConditionalUserProperty(this.property);
                }
            } catch (RemoteException e) {
                this.client.zzr().error().log("Failed to send conditional user property to the service", e);
            }
        }
        this.client.markUsed();
    }
}
