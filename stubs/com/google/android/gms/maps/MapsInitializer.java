// Stand-in for the Google Play services maps client class MapsInitializer (plain stand-in: no renderer, nothing to set up).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
