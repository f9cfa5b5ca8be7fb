// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Metadata {

    private final DriveId driveId;
    private final Properties properties;

    Metadata(DriveId driveId, Properties properties) {
        this.driveId = driveId;
        this.properties = properties;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public Map<CustomPropertyKey, String> getCustomProperties() {
        Map<CustomPropertyKey, String> result = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith("custom.")) {
                String[] parts = name.split("\\.", 3);
                result.put(new CustomPropertyKey(parts[2], Integer.parseInt(parts[1])), properties.getProperty(name));
            }
        }
        return result;
    }
}
