// Stand-in for Play services' app metadata parcel (play-services-measurement); appId is the app id.
package com.google.android.gms.measurement.internal;

final class zzm {
    String appId;
}
