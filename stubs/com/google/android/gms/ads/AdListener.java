// Stand-in for the ads SDK's AdListener, which no registry here serves: the callbacks that
// PrefActivity overrides, doing nothing by default.
package com.google.android.gms.ads;

/**
 * Only these two empty callbacks exist here; the SDK's listener also has onAdOpened and
 * onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}
}
