/*
 * Base for components that register with their app context when constructed and must be
 * initialized exactly once. initialize runs the onInitialize hook and then reports to the context.
 * initializeIfNoWork does the same reporting only when hasInitWork is false, and leaves components
 * that have work for a later initialize call. Subclasses call checkInitialized to guard methods
 * that need initialization.
 */
package com.google.android.gms.measurement.internal;

abstract class InitializableComponent extends MeasurementComponent {
    private boolean initialized;

    InitializableComponent(zzgq appContext) {
        super(appContext);
        appContext.addComponent(this);
    }

    protected final void checkInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInitialize();
        appContext.onComponentInitialized();
        // Set last, so an exception from onInitialize leaves the component uninitialized and
        // initialize can be called again.
        this.initialized = true;
    }

    public final void initializeIfNoWork() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        if (!hasInitWork()) {
            appContext.onComponentInitialized();
            this.initialized = true;
        }
    }

    final boolean isInitialized() {
        if (this.initialized) {
            return true;
        }
        return false;
    }

    protected void onInitialize() {
    }

    protected abstract boolean hasInitWork();
}
