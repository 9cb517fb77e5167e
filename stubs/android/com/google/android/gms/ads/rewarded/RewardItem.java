// Stand-in for Google Mobile Ads' RewardItem (not the real SDK): the reward a rewarded ad grants. The app
// only hears that a reward was earned, so it carries no amount or type.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
