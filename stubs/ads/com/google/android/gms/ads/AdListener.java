// Stand-in for the ad service's SDK (com.google.android.gms.ads): the callbacks the screens use.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
