// Stand-in for Play services' measurement app context (play-services-measurement): counts its initialized
// components, runs work on one worker thread and holds the app id and the stored user properties.
package com.google.android.gms.measurement.internal;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class zzgq {
    private final String appId;
    private final List<InitializableComponent> components = new java.util.ArrayList<>();
    private final zzla utils = new zzla();
    private final HashMap<String, Object> properties = new HashMap<>();
    private ExecutorService worker;
    int initialized;

    zzgq(String appId) {
        this.appId = appId;
    }

    void addComponent(InitializableComponent component) {
        components.add(component);
    }

    void onComponentInitialized() {
        initialized++;
    }

    String getAppId() {
        return appId;
    }

    zzla utils() {
        return utils;
    }

    zzgq zzq() {
        return this;
    }

    synchronized void runOnWorker(Runnable task) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(task);
    }

    void checkInitialized() {
        if (initialized < components.size()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    zzgq storage() {
        return this;
    }

    Object getUserProperties(String appId, String name, String origin) {
        return properties.get(appId + "/" + origin + "/" + name);
    }
}
