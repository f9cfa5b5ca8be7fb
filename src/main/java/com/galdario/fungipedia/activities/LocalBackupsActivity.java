/*
 * Lists local backup archives and lets the user delete, install or upload each one to Drive.
 * onCreate makes sure the backup directory exists, then loadAdapter fills the list, newest first,
 * with the zip files that contain setales.db. The list is rebuilt after a delete or an accepted
 * upload dialog. An upload is a chain of asynchronous Drive calls: uploadBackup stores the chosen
 * file, checkDriveBackupFolder finds or creates a folder titled "fungipedia", and
 * uploadBackupToDrive checks for a file with the same name before opening UploadBackupDialog. The
 * chosen file and the folder id stay in fields and are exposed through getters.
 */
package com.galdario.fungipedia.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.BackupsAdapter;
import com.galdario.fungipedia.dialogs.ConfirmDialogNew;
import com.galdario.fungipedia.dialogs.InstallBackupDialog;
import com.galdario.fungipedia.dialogs.UploadBackupDialog;
import com.galdario.fungipedia.entities.BackupFile;
import com.galdario.fungipedia.utils.Utils;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class LocalBackupsActivity extends DriveBaseActivity {
	
	private File backupDir;
	private ListView list;
	private BackupsAdapter adapter=null;
	private TextView noData;
	/**
	 * Set by uploadBackup and read across the later Drive callbacks. It holds only the most recent
	 * upload request.
	 */
	private BackupFile backupFile;
	private DriveId backupFolderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_backups);
		
		String backupPath = Utils.getBackupPath(this);
		backupDir = new File(backupPath);
		// Created here so that listFiles in loadAdapter has a directory to read.
		if(!backupDir.exists()) backupDir.mkdir();
		
		setToolbar();
		initViews();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// adapter stays null until initViews runs, so a connection before that point is not
		// forwarded.
		if (adapter!=null) adapter.onDriveConnect();
	}
	
	private void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.local_backups));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		noData = (TextView) findViewById(R.id.noData);
		adapter = new BackupsAdapter(this);
		list.setAdapter(adapter);
		loadAdapter();	
	}

	public void deleteBackup(final BackupFile backupFile) {
		ConfirmDialogNew confirmDialog = ConfirmDialogNew.newInstance(getString(R.string.backup_delete_confirmation), null);
		confirmDialog.show(getSupportFragmentManager(), "confirmation");
		// The listener is attached after show. Accepting deletes the file and reloads the list, so
		// the deleted row disappears.
		confirmDialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {  
			@Override
			public void onDialogAccept() {
				File f = new File(backupFile.getPath());
				f.delete();
				loadAdapter();
			}
		};
	}
	
	public void uploadBackup(BackupFile backupFile) {
		this.backupFile = backupFile;
		checkDriveBackupFolder();
	}
	
	/**
	 * Installing takes two steps: a confirmation first, then InstallBackupDialog with the archive
	 * path.
	 */
	public void installBackup(final String path) {
		ConfirmDialogNew confirmDialog = ConfirmDialogNew.newInstance(getString(R.string.backup_install_confirm), getString(R.string.accept_button_text));
		confirmDialog.show(getSupportFragmentManager(), "confirm_install");
		confirmDialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {
			@Override
			public void onDialogAccept() {
				InstallBackupDialog dialog = InstallBackupDialog.newInstance(path);
				dialog.show(getSupportFragmentManager(), "install");
			}
		};
	}
	
	private void checkDriveBackupFolder() { 
		// Matches any non-trashed item titled "fungipedia" anywhere in Drive, not only in the root
		// folder.
		Query query = new Query.Builder().addFilter(Filters.and(Filters.eq(SearchableField.TITLE, "fungipedia"), Filters.eq(SearchableField.TRASHED, false))).build();
        Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
                if (!result.getStatus().isSuccess()) {
                	showMessage(getString(R.string.backup_error_query_folder));
                }
                else {
                	// With several matches, the first one returned is used. With none, the folder
                	// is created under the root and the upload continues from that callback.
                	if (result.getMetadataBuffer().getCount()>0) {
                		uploadBackupToDrive(result.getMetadataBuffer().get(0).getDriveId());
                    }
                	else {
                		createDriveBackupFolder();
                	}
                	// The buffer is released only after the DriveId has been read from it.
                	result.getMetadataBuffer().release();
                }
			}
        });
	}
	
	private void createDriveBackupFolder() {
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("fungipedia").build();
		Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), changeSet).setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {

			@Override
			public void onResult(DriveFolder.DriveFolderResult result) {
				if (!result.getStatus().isSuccess()) {
                	showMessage(getString(R.string.backup_error_create_folder));
	            }
				else {
					uploadBackupToDrive(result.getDriveFolder().getDriveId());
				}
			}
			
		});
	}
	
	private void uploadBackupToDrive(DriveId driveId) {
		backupFolderId = driveId;
		// Keeps the text after the last separator, so "/storage/backups/backup_12345.zip" gives
		// "backup_12345.zip".
		final String fileName = backupFile.getPath().substring(backupFile.getPath().lastIndexOf(File.separator)+1, backupFile.getPath().length());
		final DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), driveId);
		// The title must match exactly among the folder's non-trashed children. A match means the
		// backup is already in Drive, and no dialog is shown.
		Query query = new Query.Builder().addFilter(Filters.and(Filters.eq(SearchableField.TITLE, fileName), Filters.eq(SearchableField.TRASHED, false))).build();
		folder.queryChildren(getGoogleApiClient(), query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				if (!result.getStatus().isSuccess()) {
					showMessage(getString(R.string.backup_error_query_file));
					// A failed child query closes the whole screen, while the folder errors only
					// show a message.
					finish();
	            }
				else {
					if (result.getMetadataBuffer().getCount()>0) {
						showMessage(getString(R.string.backup_exists_in_drive));
					}
					else {
						UploadBackupDialog dialog = new UploadBackupDialog();
						dialog.show(getSupportFragmentManager(), "upload");
						dialog.mListener = new UploadBackupDialog.UploadBackupListener() {
							@Override
							public void onDialogAccept() {
								// Reloads the list once the upload dialog is accepted.
								loadAdapter();
							}
							
						};
					}
					result.getMetadataBuffer().release();
				}
			}
		});
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
	        case android.R.id.home: 
	        	finish();
	        	result = true;
	        	break;
	        default:
	        	result = super.onOptionsItemSelected(item);
	        	break;
	    }
	    return result;
	}
	
	private void loadAdapter() { 
		File[] files = backupDir.listFiles();
		if (hasFiles(files)) { 
			// Newest modification first, so the latest backup sits at the top.
			Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);  
	    	list.setVisibility(View.VISIBLE);
	    	noData.setVisibility(View.GONE);
	    	// Clearing first keeps rows from duplicating when loadAdapter reruns after a delete or
	    	// an upload.
	    	adapter.clear();
	    	for (int i=0; i<files.length; i++) {
	    		BackupFile file = new BackupFile();
	    		try { 
	    			//We check if backup.zip holds setales.db inside...
		    		ZipFile zipFile = new ZipFile(files[i].getAbsolutePath()); 
		    		if (zipFile.getEntry("setales.db")!=null){
		    			zipFile.close();
		    		}
		    		else {
		    			zipFile.close();
		    			continue;
		    		}
		    	}
	    		catch (IOException e){
	    			// Any IOException, such as from a file that is not a zip, skips that entry.
	    			// Archives without a setales.db entry are skipped above.
	    			continue;
	    		}
	    		
	    		String fileName = files[i].getName();
	    		// Expects names ending in "_" followed by digits and a four-character extension:
	    		// "backup_12345.zip" gives 12345, which becomes the row's date.
	    		Long fileDate = Long.valueOf(fileName.substring(fileName.lastIndexOf("_")+1, fileName.length()-4));
	    		file.setDate(fileDate);
	    		file.setPath(files[i].getAbsolutePath());
	    		file.setSize(files[i].length());
	    		adapter.add(file);
	    	}
	    	adapter.notifyDataSetChanged();
	    }
	    else {
	    	list.setVisibility(View.GONE);
	    	noData.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * True as soon as one entry is a regular file, so directories alone or an empty directory give
	 * false and the no-data view is shown.
	 */
	public boolean hasFiles(File[] files) {
		for (int i=0; i<files.length; i++) {
			if (files[i].isFile()) return true;
		}
		return false;
	}

	public BackupFile getBackupFile() {
		return backupFile;
	}
	
	/**
	 * Null until uploadBackupToDrive has run once.
	 */
	public DriveId getBackupFolderId() {
		return backupFolderId;
	}
}
