/*
 * Fetches the conditional user properties of a package and origin from the bound measurement
 * service and answers the callback with a list of bundles. It logs and replies even when no
 * service is bound or the remote call fails.
 */
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzn;

import java.util.ArrayList;

final class GetConditionalPropertiesTask implements Runnable {
    private final zziz client;
    private final String packageName;
    private final String origin;
    private final zzm metadata;
    private final zzn callback;

    GetConditionalPropertiesTask(zziz client, String packageName, String origin, zzm metadata, zzn callback) {
        this.client = client;
        this.packageName = packageName;
        this.origin = origin;
        this.metadata = metadata;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Starts empty, so a missing service or a remote failure still answers the callback with
        // an empty list.
        ArrayList<Bundle> list = new ArrayList<>();
        try {
            zzfb service = this.client.service;
            if (service == null) {
                this.client.zzr().error().log("Failed to get conditional properties; not connected to service", this.packageName, this.origin);
                return;
            }
            // The list is replaced only after the remote call and the conversion succeed, and
            // markUsed runs only on that success path.
            list = zzla.toBundles(service.getConditionalUserProperties(this.packageName, this.origin, this.metadata));
            this.client.markUsed();
        } catch (RemoteException e) {
            this.client.zzr().error().log("Failed to get conditional properties; remote exception", this.packageName, this.origin, e);
        } finally {
            // The finally block runs on every path, the early return included, so the callback
            // gets a reply in each case.
            this.client.utils().sendBundles(this.callback, list);
        }
    }
}
