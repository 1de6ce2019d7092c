// Stand-in for RewardItem of the Google Mobile Ads SDK: the reward a rewarded ad grants (the game
// sets the amount itself).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
