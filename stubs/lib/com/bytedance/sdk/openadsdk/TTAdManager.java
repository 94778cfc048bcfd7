// A small stand-in written for this project, replacing the unserved library com.bytedance.sdk.openadsdk
// (an ad service), with only the members the app calls. It shows nothing and uses no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
