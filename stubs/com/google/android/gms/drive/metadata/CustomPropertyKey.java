// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive.metadata;

/** Two keys are equal when both key and visibility are. */
public class CustomPropertyKey {

    public static final int PUBLIC = 0;

    private final String key;
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomPropertyKey && ((CustomPropertyKey) o).key.equals(key) && ((CustomPropertyKey) o).visibility == visibility;
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + visibility;
    }
}
