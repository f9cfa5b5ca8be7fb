// Stand-in for the Google Play services ads client class AdListener (plain stand-in: no ad server, never called).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
