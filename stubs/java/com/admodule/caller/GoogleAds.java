// Stand-in for the ad module's interstitial ads (the ad service is not rebuilt): shows nothing.
package com.admodule.caller;

public class GoogleAds {
    public static void interstitialAds(int position) {
    }
}
