// Stand-in for OnUserEarnedRewardListener of the Google Mobile Ads SDK: told when a rewarded ad
// has earned its reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
