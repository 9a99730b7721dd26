// Stand-in for the ad service's SDK (com.google.android.gms.ads), which is not served here:
// no ads are fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; the SDK's version starts the SDK's own initialization.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
