// Stand-in for Play services' GoogleApiClient callbacks (play-services-base), as the signin fragments name them.
package com.google.android.gms.common.api;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}
