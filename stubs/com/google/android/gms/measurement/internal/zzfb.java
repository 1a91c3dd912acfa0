// Stand-in for Play services' measurement service binder (play-services-measurement), as the fragments call it.
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;

import java.util.List;

interface zzfb {
    void o00Ooo(zzan event, zzm metadata) throws RemoteException;

    void oo000o(zzan event, String origin, String tag) throws RemoteException;

    List Oooo00O(String name, String origin, boolean includeInternal, zzm metadata) throws RemoteException;

    List OooOOO0(String packageName, String name, String origin, boolean includeInternal) throws RemoteException;

    void OooOo0O(zzv property, zzm metadata) throws RemoteException;

    void o0OOO0o(zzv property) throws RemoteException;

    List<zzv> OooOoo(String packageName, String origin, zzm metadata) throws RemoteException;
}
