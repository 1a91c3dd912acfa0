package com.google.android.gms.measurement.internal;

abstract class ooOOOOoo extends oO0OoOO0 {
    private boolean OooO0O0_3;

    ooOOOOoo(zzgq appContext) {
        super(appContext);
        OooO00o.OooO0oO(this);
    }

    protected final void OooOO0o() {
        if (!OooOOOo()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void OooOOO() {
        if (this.OooO0O0_3) {
            throw new IllegalStateException("Can't initialize twice");
        }
        OooOO0O();
        OooO00o.OooOOo0();
        this.OooO0O0_3 = true;
    }

    public final void OooOOO0() {
        if (this.OooO0O0_3) {
            throw new IllegalStateException("Can't initialize twice");
        }
        if (!OooOOOO()) {
            OooO00o.OooOOo0();
            this.OooO0O0_3 = true;
        }
    }

    final boolean OooOOOo() {
        if (this.OooO0O0_3) {
            return true;
        }
        return false;
    }

    protected void OooOO0O() {
    }

    protected abstract boolean OooOOOO();
}
