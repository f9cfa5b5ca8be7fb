// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive.query;

import java.util.Properties;

/** Tells whether a stored item's metadata matches. */
public interface Filter {
    boolean matches(Properties item);
}
