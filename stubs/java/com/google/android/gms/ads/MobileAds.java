// Stand-in for Google Mobile Ads (not served here): initialisation is a no-op.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
