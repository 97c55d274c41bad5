// Stand-in for Google Mobile Ads (not served here): a full-screen ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Loads nothing and reports nothing, so no listener callback can loop back into it. */
    public void loadAd(AdRequest request) {
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void show() {
    }
}
