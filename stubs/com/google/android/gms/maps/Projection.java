// Stand-in for the Google Play services maps client class Projection (plain stand-in: Web Mercator, 256 px tiles, centred on the camera).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Screen points come from a Mercator world 256 × 2^zoom pixels wide, centred on the camera target
 * and turned by its bearing. Camera tilt, which the real map applies, is ignored.
 */
public final class Projection {

    private final double size;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;
    private final double halfWidth;
    private final double halfHeight;

    Projection(CameraPosition camera, int width, int height) {
        size = 256 * Math.pow(2, camera.zoom);
        centerX = worldX(camera.target);
        centerY = worldY(camera.target);
        cos = Math.cos(Math.toRadians(camera.bearing));
        sin = Math.sin(Math.toRadians(camera.bearing));
        halfWidth = width / 2.0;
        halfHeight = height / 2.0;
    }

    private double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360 * size;
    }

    private double worldY(LatLng latLng) {
        double latitude = Math.toRadians(latLng.latitude);
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + latitude / 2)) / (2 * Math.PI)) * size;
    }

    // The map is turned by the camera bearing, so the bearing direction points up on screen.
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location) - centerX;
        double dy = worldY(location) - centerY;
        return new Point((int) Math.round(halfWidth + dx * cos + dy * sin),
                (int) Math.round(halfHeight - dx * sin + dy * cos));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - halfWidth;
        double sy = point.y - halfHeight;
        double x = centerX + sx * cos - sy * sin;
        double y = centerY + sx * sin + sy * cos;
        double latitude = 2 * Math.atan(Math.exp((0.5 - y / size) * 2 * Math.PI)) - Math.PI / 2;
        // The longitude can fall outside -180..180, because this LatLng keeps it as given, while
        // the real LatLng wraps it.
        return new LatLng(Math.toDegrees(latitude), x / size * 360 - 180);
    }
}
