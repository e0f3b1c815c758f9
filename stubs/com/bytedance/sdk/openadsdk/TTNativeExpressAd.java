// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk.TTNativeExpressAd): a loaded banner (never served here).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    View getExpressAdView();

    void render();
}
