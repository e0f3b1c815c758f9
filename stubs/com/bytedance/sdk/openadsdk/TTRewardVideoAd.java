// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk.TTRewardVideoAd): a loaded reward video (never served here).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdClose();
    }
}
