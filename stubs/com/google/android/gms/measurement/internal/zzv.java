// Stand-in for Play services' conditional user property parcel (play-services-measurement); appId is its app id.
package com.google.android.gms.measurement.internal;

final class zzv {
    String appId;
}
