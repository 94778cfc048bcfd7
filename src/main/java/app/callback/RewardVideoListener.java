package app.callback;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dortatro.cain.activity.AdvertisementActivity;

/**
 * Shows the reward video as soon as an ad is delivered.
 */
public class RewardVideoListener implements TTAdNative.RewardVideoAdListener {

    public final AdvertisementActivity activity;

    public RewardVideoListener(AdvertisementActivity activity) {
        this.activity = activity;
    }

    /**
     * Errors are only logged and the activity is left as it is.
     */
    @Override
    public void onError(int code, String message) {
        Log.e("AdvertisementActivity","Callback --> onError: " + code + ", " + message);
    }

    @Override
    public void onRewardVideoCached() {
        Log.e("AdvertisementActivity", "Callback --> onRewardVideoCached");
    }

    /**
     * Both delivery callbacks store the received ad in the activity, attach a new interaction
     * adapter and show it; an ad that the load callback already showed is not shown again.
     */
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        activity.rewardVideoAd = ad;
        activity.rewardVideoAd.setRewardAdInteractionListener(new RewardAdInteractionAdapter(activity));
        activity.rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        if (ad == activity.rewardVideoAd) return;
        activity.rewardVideoAd = ad;
        activity.rewardVideoAd.setRewardAdInteractionListener(new RewardAdInteractionAdapter(activity));
        activity.rewardVideoAd.showRewardVideoAd(activity);
        Log.e("AdvertisementActivity", "Callback --> onRewardVideoCached");
    }
}
