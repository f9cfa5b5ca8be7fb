// Stand-in for the Google Play services maps client class CameraUpdate (plain stand-in: no renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;
    private final boolean keepBearing;

    CameraUpdate(CameraPosition position, boolean keepBearing) {
        this.position = position;
        this.keepBearing = keepBearing;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (!keepBearing) {
            return position;
        }
        return new CameraPosition.Builder().target(position.target).zoom(position.zoom)
                .bearing(current.bearing).build();
    }
}
