/*
 * Loads a rewarded video ad when created. It gets the SDK's ad manager, lets it request any
 * permissions it needs and builds a loader on the application context. It then asks for one reward
 * video for the slot built below, and results go to a RewardVideoListener given this activity.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;

import app.callback.RewardVideoListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dortatro.cain.R;

public class AdvertisementActivity extends AppCompatActivity {

    public TTAdManager adManager;

    public TTAdNative adNative;

    /**
     * Not assigned in this class. It is public, and the listener holds this activity.
     */
    public TTRewardVideoAd rewardVideoAd;

    @Override
    public void onCreate(Bundle save) {

        super.onCreate(save);
        setContentView(R.layout.activity_advertisement);

        adManager = TTAdSdk.getAdManager();
        adManager.requestPermissionIfNecessary(this);
        // The loader gets the application context rather than the activity itself.
        adNative = adManager.createAdNative(getApplicationContext());
        AdSlot slot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        adNative.loadRewardVideoAd(slot , new RewardVideoListener(this));
    }
}
