// Stand-in for the Google Play services ads client class AdRequest (plain stand-in: no ad server).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
