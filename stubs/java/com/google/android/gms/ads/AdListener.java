// Stand-in for the Google Mobile Ads SDK (served by no registry): the listener the app's ad rules use.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdOpened() { }

    public void onAdClosed() { }

    public void onAdLeftApplication() { }

    public void onAdClicked() { }
}
