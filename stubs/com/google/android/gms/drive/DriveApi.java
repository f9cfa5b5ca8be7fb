// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.UUID;

public class DriveApi {

    /** Searches every item of the Drive. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        return DriveStore.later(() -> DriveStore.query(null, query), MetadataBufferResult::new);
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveId("root").asDriveFolder();
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId driveId) {
        return driveId.asDriveFolder();
    }

    /** Contents under a new id, stored as a Drive item once DriveFolder.createFile is called. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return DriveStore.later(() -> new DriveContents(DriveStore.contents(UUID.randomUUID().toString())), DriveContentsResult::new);
    }

    /** Nothing to sync: the folder is the server. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<>(() -> new Status(0));
    }

    public static class MetadataBufferResult implements Result {

        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    public static class DriveContentsResult implements Result {

        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }
}
