// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.Properties;

public class DriveFile {

    public static final int MODE_READ_ONLY = 0;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /** The contents are read from the folder in place, so the listener hears the whole size at once. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        return DriveStore.later(() -> {
            File file = DriveStore.contents(driveId.getResourceId());
            listener.onProgress(file.length(), file.length());
            return new DriveContents(file);
        }, DriveApi.DriveContentsResult::new);
    }

    public PendingResult<Status> trash(GoogleApiClient client) {
        return DriveStore.later(() -> {
            Properties properties = DriveStore.load(driveId.getResourceId());
            properties.setProperty("trashed", "true");
            DriveStore.save(driveId.getResourceId(), properties);
            return null;
        }, (status, none) -> status);
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
