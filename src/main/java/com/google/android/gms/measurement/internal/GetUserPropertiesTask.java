/*
 * Fetches user properties from the bound measurement service into a shared AtomicReference and
 * wakes a thread waiting on that reference. All the work runs while holding the reference's
 * monitor, and the finally block calls notify on every path out of the try. When no service is
 * bound or the remote call throws a RemoteException, an empty list is stored, so a waiting caller
 * receives a list in those cases too.
 */
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

final class GetUserPropertiesTask implements Runnable {
    private final zziz client;
    private final AtomicReference resultRef;
    private final String packageName;
    private final String name;
    private final String origin;
    private final boolean includeInternal;
    private final zzm metadata;

    GetUserPropertiesTask(zziz client, AtomicReference resultRef, String packageName, String name, String origin, boolean includeInternal, zzm metadata) {
        this.client = client;
        this.resultRef = resultRef;
        this.packageName = packageName;
        this.name = name;
        this.origin = origin;
        this.includeInternal = includeInternal;
        this.metadata = metadata;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // notify needs the monitor of resultRef, and holding it for the whole call keeps a waiter
        // from resuming before the result is set.
        synchronized (this.resultRef) {
            try {
                zzfb service = this.client.service;
                if (service == null) {
                    this.client.zzr().error().log("(legacy) Failed to get user properties; not connected to service", zzfj.idOf(this.packageName), this.name, this.origin);
                    this.resultRef.set(Collections.emptyList());
                    return;
                }
                // An empty or null package name scopes the lookup by the metadata. Otherwise the
                // overload with the package name and no metadata is used.
                if (TextUtils.isEmpty(this.packageName)) {
                    this.resultRef.set(service.getUserProperties(this.name, this.origin, this.includeInternal, this.metadata));
                } else {
                    this.resultRef.set(service.getUserProperties(this.packageName, this.name, this.origin, this.includeInternal));
                }
                this.client.markUsed();
            } catch (RemoteException e) {
                this.client.zzr().error().log("(legacy) Failed to get user properties; remote exception", zzfj.idOf(this.packageName), this.name, e);
                this.resultRef.set(Collections.emptyList());
            } finally {
                // Wakes a single thread waiting on resultRef.
                this.resultRef.notify();
            }
        }
    }
}
