// Stand-in for Play services' logged-event parcel (play-services-measurement).
package com.google.android.gms.measurement.internal;

final class zzan {
}
