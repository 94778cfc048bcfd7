// A small stand-in written for this project, replacing the unserved library com.bytedance.sdk.openadsdk
// (an ad service), with only the members the app calls. It shows nothing and uses no network.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    /**
     * Delivers a reward video at once, on the main thread.
     */
    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        // Ignores the slot and never calls onError, which a load in the real SDK can do.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            }
        });
    }
}
