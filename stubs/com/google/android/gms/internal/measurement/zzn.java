// Stand-in for Play services' measurement result callback (play-services-measurement): receives a result bundle.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface zzn {
    void zza(Bundle result);
}
