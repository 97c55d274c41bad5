// Stand-in for Google Mobile Ads (not served here): listener with no-op callbacks.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
