// Stand-in for Play services' measurement app context (play-services-measurement): counts its initialized
// components, runs work on one worker thread and holds the app id and the stored user properties.
package com.google.android.gms.measurement.internal;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class zzgq {
    private final String appId;
    private final List<ooOOOOoo> components = new java.util.ArrayList<>();
    private final zzla utils = new zzla();
    private final HashMap<String, Object> properties = new HashMap<>();
    private ExecutorService worker;
    int initialized;

    zzgq(String appId) {
        this.appId = appId;
    }

    void OooO0oO(ooOOOOoo component) {
        components.add(component);
    }

    void OooOOo0() {
        initialized++;
    }

    String OooOO0O() {
        return appId;
    }

    zzla OooOooo() {
        return utils;
    }

    zzgq zzq() {
        return this;
    }

    synchronized void OooOo0O(Runnable task) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(task);
    }

    void OoooOoO() {
        if (initialized < components.size()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    zzgq OoooO00() {
        return this;
    }

    Object Oooo00O(String appId, String name, String origin) {
        return properties.get(appId + "/" + origin + "/" + name);
    }
}
