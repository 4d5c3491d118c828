// Stand-in for the ads SDK's InterstitialAd, which no registry here serves. It uses no network and
// draws nothing: loadAd reports the ad loaded, and show() writes one log line naming the ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored, and the listener is called before loadAd returns and never with a
     * failure. The SDK instead loads over the network and calls back later, possibly with
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void show() {
        Log.i("InterstitialAd", "shown: " + adUnitId);
    }
}
