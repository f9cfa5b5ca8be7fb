// Stand-in for the Google Play services maps client class BitmapDescriptor (plain stand-in: no renderer; keeps its resource id).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
