/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt
 * here: no ad ever loads. The callbacks an app overrides.
 */
package com.google.android.gms.ads;

/**
 * Unlike the library's AdListener, this one declares no onAdOpened, so an override of it would not
 * compile against this stub.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
