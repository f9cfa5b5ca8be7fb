// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Properties;

public class MetadataChangeSet {

    final Properties properties;

    private MetadataChangeSet(Properties properties) {
        this.properties = properties;
    }

    public static class Builder {

        private final Properties properties = new Properties();

        public Builder setTitle(String title) {
            properties.setProperty("title", title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            properties.setProperty("mimeType", mimeType);
            return this;
        }

        public Builder setStarred(boolean starred) {
            properties.setProperty("starred", String.valueOf(starred));
            return this;
        }

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            // Kept as custom.VISIBILITY.KEY, which Metadata parses back; unlike the library, no
            // size or count limits are checked.
            properties.setProperty("custom." + key.getVisibility() + "." + key.getKey(), value);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(properties);
        }
    }
}
