// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.UUID;

public class DriveFolder {

    private final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        return DriveStore.later(() -> {
            String id = UUID.randomUUID().toString();
            // The folder is written at once under a random id, with no server round trip as in the
            // library.
            DriveStore.create(id, driveId.getResourceId(), changeSet, "application/vnd.google-apps.folder");
            return new DriveId(id).asDriveFolder();
        }, DriveFolderResult::new);
    }

    /** Stores the written contents as a new item in this folder. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        return DriveStore.later(() -> {
            // The new item takes the contents file's name as its id, reusing the id drawn in
            // newDriveContents.
            DriveStore.create(contents.file.getName(), driveId.getResourceId(), changeSet, null);
            return null;
        }, (status, none) -> new DriveFileResult(status));
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return DriveStore.later(() -> DriveStore.query(driveId.getResourceId(), query), DriveApi.MetadataBufferResult::new);
    }

    public static class DriveFolderResult implements Result {

        private final Status status;
        private final DriveFolder driveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            this.status = status;
            this.driveFolder = driveFolder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return driveFolder;
        }
    }

    public static class DriveFileResult implements Result {

        private final Status status;

        /**
         * Unlike the library, whose result also carries the new DriveFile, this one holds only the
         * status.
         */
        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
