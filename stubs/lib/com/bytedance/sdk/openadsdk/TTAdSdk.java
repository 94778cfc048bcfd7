// A small stand-in written for this project, replacing the unserved library com.bytedance.sdk.openadsdk
// (an ad service), with only the members the app calls. It shows nothing and uses no network.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
