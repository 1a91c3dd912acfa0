// Stand-in for Play services' measurement component base (play-services-measurement): appContext is the app context.
package com.google.android.gms.measurement.internal;

abstract class MeasurementComponent {
    final zzgq appContext;

    MeasurementComponent(zzgq context) {
        this.appContext = context;
    }
}
