// Stand-in for Play services' app metadata parcel (play-services-measurement); OooO0oO is the app id.
package com.google.android.gms.measurement.internal;

final class zzm {
    String OooO0oO;
}
