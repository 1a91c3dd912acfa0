// Stand-in for Play services' AppMeasurementDynamiteService (play-services-measurement-sdk): appContext is its app
// context.
package com.google.android.gms.measurement.internal;

public class AppMeasurementDynamiteService {
    zzgq appContext;
}
