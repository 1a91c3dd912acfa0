/*
 * A Callable that first checks the app context is initialized, then reads the user properties
 * stored under a name and origin for the metadata's app id from the app context's storage.
 */
package com.google.android.gms.measurement.internal;

import java.util.concurrent.Callable;

final class GetStoredUserPropertiesTask implements Callable {
    private final zzgr service;
    private final zzm metadata;
    private final String name;
    private final String origin;

    GetStoredUserPropertiesTask(zzgr service, zzm metadata, String name, String origin) {
        this.service = service;
        this.metadata = metadata;
        this.name = name;
        this.origin = origin;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        this.service.appContext.checkInitialized();
        return this.service.appContext.storage().getUserProperties(this.metadata.appId, this.name, this.origin);
    }
}
