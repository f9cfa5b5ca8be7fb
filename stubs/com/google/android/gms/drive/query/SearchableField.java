// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive.query;

/** The metadata names the fields are stored under. */
public final class SearchableField {

    public static final String TITLE = "title";
    public static final String MIME_TYPE = "mimeType";
    public static final String TRASHED = "trashed";
}
