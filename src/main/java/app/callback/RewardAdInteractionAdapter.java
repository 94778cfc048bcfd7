/*
 * Receives the reward video ad's interaction events and takes no action on any of them. These are
 * show, bar click, close, video completion, video error, reward verification, skip and reward
 * arrival. The activity passed to the constructor is not kept.
 */
package app.callback;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dortatro.cain.activity.AdvertisementActivity;

public class RewardAdInteractionAdapter implements TTRewardVideoAd.RewardAdInteractionListener {

    public RewardAdInteractionAdapter(AdvertisementActivity activity) {

    }

    @Override
    public void onAdShow() {
        //视频播放界面打开回调


    }

    @Override
    public void onAdVideoBarClick() {
        //点击视频播放界面 点击下载或查看详情回调

    }

    @Override
    public void onAdClose() {
        //点击视频播放界面关闭按钮回调

    }

    @Override
    public void onVideoComplete() {
        //视频播放完成回调

    }

    @Override
    public void onVideoError() {
        //视频播放出错回调

    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        //视频播放结束回调，其中 rewardVerify 标识是否在有效时间内验证通过

    }

    @Override
    public void onSkippedVideo() {
        //视频播放结束前点击跳过回调

    }

    /**
     * Receives whether the reward is valid, its type and an extras bundle; nothing is done with
     * them here.
     */
    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

    }
}
