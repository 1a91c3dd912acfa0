// Stand-in for Play services' measurement service binder (play-services-measurement), as the fragments call it.
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;

import java.util.List;

interface zzfb {
    void logEvent(zzan event, zzm metadata) throws RemoteException;

    void logEvent(zzan event, String origin, String tag) throws RemoteException;

    List getUserProperties(String name, String origin, boolean includeInternal, zzm metadata) throws RemoteException;

    List getUserProperties(String packageName, String name, String origin, boolean includeInternal) throws RemoteException;

    void setConditionalUserProperty(zzv property, zzm metadata) throws RemoteException;

    void setConditionalUserProperty(zzv property) throws RemoteException;

    List<zzv> getConditionalUserProperties(String packageName, String origin, zzm metadata) throws RemoteException;
}
