// A small stand-in written for this project, replacing the unserved library com.bytedance.sdk.openadsdk
// (an ad service), with only the members the app calls. It shows nothing and uses no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    public RewardAdInteractionListener listener;
    /** Set once a show has run the interaction callbacks. */
    public boolean shown;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Plays nothing: reports the video as shown, completed, rewarded and closed.
     */
    public void showRewardVideoAd(Activity activity) {
        // Ignores the activity and calls back at once, where the SDK opens its own screen and
        // calls back as the video plays.
        if (listener == null) return;
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, "", 0, "");
        listener.onRewardArrived(true, 0, new Bundle());
        listener.onAdClose();
        shown = true;
    }
}
