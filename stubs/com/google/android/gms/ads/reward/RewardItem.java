// Stand-in for the AdMob SDK's RewardItem: no video ever plays here, so nothing is rewarded and no
// instance is ever made.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
