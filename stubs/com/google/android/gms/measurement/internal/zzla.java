// Stand-in for Play services' measurement utilities (play-services-measurement): turns properties into bundles
// and hands results to a zzn callback.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzn;

import java.util.ArrayList;
import java.util.List;

final class zzla {
    static ArrayList<Bundle> toBundles(List<zzv> properties) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        if (properties != null) {
            for (zzv property : properties) {
                Bundle bundle = new Bundle();
                bundle.putString("app_id", property.appId);
                bundles.add(bundle);
            }
        }
        return bundles;
    }

    void sendBundles(zzn callback, ArrayList<Bundle> list) {
        Bundle result = new Bundle();
        result.putParcelableArrayList("r", list);
        callback.zza(result);
    }

    void sendString(zzn callback, String value) {
        Bundle result = new Bundle();
        result.putString("r", value);
        callback.zza(result);
    }
}
