// Stand-in for Play services' network response listener (play-services-measurement).
package com.google.android.gms.measurement.internal;

import java.util.List;
import java.util.Map;

interface NetworkResponseListener {
    void onResponse(String target, int status, Throwable error, byte[] body, Map<String, List<String>> headers);
}
