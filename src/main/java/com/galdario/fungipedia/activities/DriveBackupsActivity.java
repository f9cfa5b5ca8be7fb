/*
 * Lists the app's backup zip files stored in Google Drive and lets the user delete or download
 * them. Once the Drive client connects, onConnected starts a chain of asynchronous callbacks: it
 * finds a non-trashed item titled "fungipedia" (or creates that folder in the Drive root),
 * requests a sync, and then queries the folder's non-trashed zip children. The results become
 * BackupFile entries in the shared files list, which loadAdapter copies into the list adapter.
 * deleteBackup trashes a Drive file and removes its entry, and downloadBackup records the chosen
 * DriveId for getResourceDriveId before opening the download dialog. A failed folder query, folder
 * creation or child query shows a message and closes the screen; a failed sync only shows a
 * message.
 */
package com.galdario.fungipedia.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.BackupsAdapter;
import com.galdario.fungipedia.dialogs.ConfirmDialogNew;
import com.galdario.fungipedia.dialogs.DownloadBackupDialog;
import com.galdario.fungipedia.entities.BackupFile;
import com.galdario.fungipedia.utils.Utils;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.util.ArrayList;

public class DriveBackupsActivity extends DriveBaseActivity {

    private ListView list;
    private TextView noData;
    private ProgressBar loading;
    private FrameLayout dataLayout;
    private BackupsAdapter adapter=null;
    // the Drive ID of the resource we want to open.
    private DriveId resourceDriveId = null;
    /**
     * Backups currently listed, in the order Drive returned them. Indexes here must match adapter
     * positions, because deleteBackup removes entries by position.
     */
    private ArrayList<BackupFile> files=new ArrayList<>();
    private File restoreDir;

    // Shows the backup files once the children of the backup folder are retrieved.
    ResultCallback<DriveApi.MetadataBufferResult> childrenRetrievedCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            // A failed child query ends the screen, since there is nothing to list.
            if (!result.getStatus().isSuccess()) {
                showMessage(getString(R.string.backup_error_get_files));
                finish();
                return;
            }
            // The spinner is swapped for the data area before it is filled, so the empty-state
            // text can also become visible.
            dataLayout.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            // An empty folder skips parsing. loadAdapter then shows the no-data text as long as
            // files is still empty.
            if(result.getMetadataBuffer().getCount()>0){
                loadBackupFiles(result.getMetadataBuffer());
            }else{
                loadAdapter();
            }
            // The buffer is released only after loadBackupFiles has copied the date and DriveId
            // out of each entry into BackupFile objects.
            result.getMetadataBuffer().release();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound here, but the Drive work begins in onConnected, not in onCreate.
        setContentView(R.layout.activity_drive_backups);

        setToolbar();
        initViews();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Entry point of the Drive chain: each step's callback starts the next one.
        checkDriveBackupFolder();
    }

    private void setToolbar(){
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle(getString(R.string.drive_backups));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initViews(){
        list=(ListView) findViewById(R.id.list);
        noData=(TextView) findViewById(R.id.noData);
        loading=(ProgressBar) findViewById(R.id.loading);
        // The spinner shows and the data area stays hidden until childrenRetrievedCallback runs.
        loading.setVisibility(View.VISIBLE);
        dataLayout = (FrameLayout) findViewById(R.id.dataLayout);
        dataLayout.setVisibility(View.GONE);

        adapter=new BackupsAdapter(this);
        list.setAdapter(adapter);
    }

    public void deleteBackup(final BackupFile backupFile, final int position){
        ConfirmDialogNew confirmDialog = ConfirmDialogNew.newInstance(
                getString(R.string.backup_delete_confirmation),
                null
        );
        confirmDialog.show(getSupportFragmentManager(),"confirmation");
        // The listener is assigned right after show. The trash action runs only once the user
        // accepts the dialog.
        confirmDialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {
            @Override
            public void onDialogAccept() {
                DriveFile driveFile=backupFile.getDriveId().asDriveFile();
                // Moves the file to the Drive trash. Trashed files are then excluded by the
                // TRASHED filter in both queries, so the backup disappears on the next listing.
                driveFile.trash(getGoogleApiClient()).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if(!status.isSuccess()){
                                showMessage(getString(R.string.backup_delete_error));
                            }else{
                                // The local copy is removed only when the entry carries a path.
                                if(backupFile.getPath()!=null) {
                                    new File(backupFile.getPath()).delete();
                                }
                                // position must still be this entry's index in files; the list is
                                // then rebuilt from files. On failure only a message is shown and
                                // the list is unchanged.
                                files.remove(position);
                                loadAdapter();
                            }
                        }
                    }
                );
            }
        };
    }

    public void downloadBackup(BackupFile backupFile){
        // The local name is the one DownloadBackupDialog writes: "backup_" plus the original date
        // plus ".zip". An existing file with that name counts as already downloaded.
        final File backupPath=new File(Utils.getBackupPath(this)+File.separator+"backup_"+backupFile.getDate()+".zip");
        if(backupPath.exists()){
            showMessage(getString(R.string.backup_exists_in_local));
        }else{
            // Stored before the dialog opens, so this backup's id can be read through
            // getResourceDriveId while the dialog is showing.
            resourceDriveId=backupFile.getDriveId();
            DownloadBackupDialog dialog=DownloadBackupDialog.newInstance(backupFile.getDate());
            dialog.show(getSupportFragmentManager(), "download");
            dialog.mListener=new DownloadBackupDialog.DownloadBackupDialogListener() {
                @Override
                public void onDownloaded(int result) {
                    // Only RESULT_OK is treated as success; other results show nothing.
                    if(result == Utils.RESULT_OK){
                        showMessage(getString(R.string.backup_downloaded_to_local));
                    }
                }
            };
        }
    }

    /**
     * Returns the last DriveId chosen in downloadBackup, or null if none has been chosen yet.
     */
    public DriveId getResourceDriveId() {
        return resourceDriveId;
    }

   /**
    * Finds the backup folder by title alone. The query does not restrict type or parent, and when
    * several non-trashed items match only the first result is used; no match leads to
    * createDriveBackupFolder.
    */
   private void checkDriveBackupFolder(){
        Query query = new Query.Builder()
            .addFilter(Filters.and(
                Filters.eq(SearchableField.TITLE, "fungipedia"),
                Filters.eq(SearchableField.TRASHED, false))
            )
            .build();
        Drive.DriveApi.query(getGoogleApiClient(), query)
            .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showMessage(getString(R.string.backup_error_query_folder));
                        finish();
                        return;
                    }
                    if (result.getMetadataBuffer().getCount() > 0) {
                        getBackupFolderFiles(result.getMetadataBuffer().get(0).getDriveId());
                    }else{
                        createDriveBackupFolder();
                    }
                    result.getMetadataBuffer().release();
                }
            });
    }

    /**
     * Creates a folder titled "fungipedia" in the Drive root and lists it straight away using the
     * new folder's id; a failure closes the screen.
     */
    private void createDriveBackupFolder(){
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle("fungipedia")
                .build();
        Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(
                getGoogleApiClient(), changeSet).setResultCallback(
                new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(DriveFolder.DriveFolderResult result) {
                        if (!result.getStatus().isSuccess()) {
                            showMessage(getString(R.string.backup_error_create_folder));
                            finish();
                            return;
                        }
                        getBackupFolderFiles(result.getDriveFolder().getDriveId());
                    }
                }
        );
    }

    /**
     * Asks Drive to sync before listing so recently uploaded backups can appear. A failed sync
     * only shows a message, and the listing still runs.
     */
    private void getBackupFolderFiles(final DriveId backupFolderId){
        Drive.DriveApi.requestSync(getGoogleApiClient()).setResultCallback(
            new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if(!status.getStatus().isSuccess()){
                        showMessage(getString(R.string.backup_error_sync_folder));
                    }
                    DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), backupFolderId);
                    // Only non-trashed children with the zip MIME type are listed; the builder
                    // combines the two filters so that both must hold.
                    Query query = new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE, "application/zip"))
                        .addFilter(Filters.eq(SearchableField.TRASHED, false))
                        .build();
                    folder.queryChildren(getGoogleApiClient(), query).setResultCallback(childrenRetrievedCallback);
                }
            }
        );
    }

    /**
     * Rebuilds files from scratch from the query result. An item is kept only if it has a resource
     * id and carries the public custom property "backupOriginalDate", whose text is parsed as a
     * long: for example, "12345" becomes 12345L. Text that isn't a whole number makes Long.valueOf
     * throw NumberFormatException.
     */
    private void loadBackupFiles(MetadataBuffer result){
        files.clear();
        BackupFile file;
        Metadata metadata;
        CustomPropertyKey originalDate = new CustomPropertyKey("backupOriginalDate", CustomPropertyKey.PUBLIC);

        for (int i = 0; i < result.getCount(); i++) {
            metadata = result.get(i);
            if( metadata.getDriveId().getResourceId() != null && metadata.getCustomProperties().containsKey(originalDate) ){
                file = new BackupFile();
                file.setDate(Long.valueOf(metadata.getCustomProperties().get(originalDate)));
                file.setDriveId(metadata.getDriveId());
                files.add(file);
            }
        }
        loadAdapter();
    }

    /**
     * Mirrors files into the adapter. Clearing first keeps repeated calls from duplicating rows,
     * and keeping the same order as files lets positions line up for deleteBackup. With no files,
     * the empty-state text replaces the list and the adapter's contents are left as they were.
     */
    private void loadAdapter(){
        if(files.size() > 0) {
            adapter.clear();
            noData.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            for (int i = 0; i < files.size(); i++) {
                adapter.add(files.get(i));
            }
            adapter.notifyDataSetChanged();

        }else{
            noData.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        // The toolbar's up arrow simply closes this screen.
        if(item.getItemId()==android.R.id.home) {
            finish();
            result=true;
        }else{
            result=super.onOptionsItemSelected(item);
        }
        return result;
    }
}
