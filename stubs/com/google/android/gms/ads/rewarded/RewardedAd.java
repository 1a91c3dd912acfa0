// Stand-in for the ad network's RewardedAd (play-services-ads <= 19, not served). There is no ad network here:
// every load ends, on the main thread, in onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }
}
