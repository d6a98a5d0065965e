package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's listener (an ad service this machine must not contact):
 * the callbacks an InterstitialAd reports through, each doing nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
