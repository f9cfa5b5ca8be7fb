/*
 * Uploads the local backup zip selected in LocalBackupsActivity to a Google Drive folder, showing
 * byte-based progress in the same layout used for new backups. onCreate takes the BackupFile from
 * the host; onViewCreated keeps the screen on and starts UploadTask, and the button cancels a
 * running upload, calls mListener.onDialogAccept and dismisses. UploadTask creates Drive contents,
 * copies the file's bytes into them, then creates a starred zip file in the activity's backup
 * folder titled and tagged with the backup date. The host must be LocalBackupsActivity, which
 * supplies the GoogleApiClient and backup folder.
 */
package com.galdario.fungipedia.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.LocalBackupsActivity;
import com.galdario.fungipedia.entities.BackupFile;
import com.galdario.fungipedia.utils.Utils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadBackupDialog extends DialogFragment {
	private UploadTask uploadTask;

	private DonutProgress uploadProgress;
	private Button taskButton;
	private TextView message;

	public UploadBackupListener mListener;
	private BackupFile backupFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
		// Cast fails with ClassCastException under any other host activity.
		backupFile = ((LocalBackupsActivity) getActivity()).getBackupFile();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setCanceledOnTouchOutside(false);
		// Reuses the new-backup layout, hence the zipProgress id for the upload ring.
		View rootView = inflater.inflate(R.layout.dialog_new_backup, null);

		uploadProgress = (DonutProgress) rootView.findViewById(R.id.zipProgress);
		taskButton = (Button) rootView.findViewById(R.id.taskButton);
		message = (TextView) rootView.findViewById(R.id.message);

		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		uploadTask = new UploadTask();
		uploadTask.execute();

		taskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
					uploadTask.cancel(true);
				}
				// Called even when the upload was just cancelled, and without a null check, so
				// mListener must be set before the dialog is shown.
				mListener.onDialogAccept();
				dismiss();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The screen may sleep again once the dialog is closed.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroyView();
	}

	public interface UploadBackupListener {
		void onDialogAccept();
	}

	private class UploadTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * 1 KB chunks, so progress is republished every 1024 bytes read.
		 */
		private static final int BUFFER_SIZE = 1024;

		@Override
		protected void onPreExecute() {
			message.setText(getString(R.string.backup_upload));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return uploadBackup();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == Utils.RESULT_OK) {
				message.setText(R.string.backup_uploaded);
			} else {
				message.setText(R.string.backup_upload_error);
			}
			taskButton.setVisibility(View.VISIBLE);
			taskButton.setText(R.string.accept_button_text);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			uploadProgress.setProgress(values[0]);
		}

		/**
		 * The await() calls block, so this runs only from doInBackground. Returns RESULT_OK on
		 * success and RESULT_ERROR if the contents cannot be created, the file cannot be read or
		 * written, or the Drive file cannot be created.
		 */
		private int uploadBackup() {
			// await() blocks until Drive answers, which is why this runs off the main thread.
			DriveApi.DriveContentsResult result = Drive.DriveApi.newDriveContents(((LocalBackupsActivity) getActivity()).getGoogleApiClient()).await();
			if (!result.getStatus().isSuccess()) {
				return Utils.RESULT_ERROR;
			}

			DriveContents driveContents = result.getDriveContents();
			OutputStream outputStream = driveContents.getOutputStream();

			try {
				FileInputStream fileInputStream = new FileInputStream(backupFile.getPath());
				if (fileInputStream != null) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int bytesRead;
					long totalRead = 0;
					// Publishing 0 first and 100 after the loop puts the ring at both ends even
					// for an empty file.
					publishProgress(0);
					while ((bytesRead = fileInputStream.read(buffer)) != -1) {
						totalRead += bytesRead;
						// totalRead is a long so totalRead * 100 cannot overflow int on large
						// files; 2048 of 4096 bytes gives 50.
						publishProgress((int) ((totalRead * 100 / backupFile.getSize())));
						outputStream.write(buffer, 0, bytesRead);
					}
					publishProgress(100);
					fileInputStream.close();
				}
				// Closing the contents stream finishes the written data before createFile commits
				// driveContents.
				outputStream.close();
			} catch (IOException e) {
				Log.e("Fungipedia", e.getMessage());
				return Utils.RESULT_ERROR;
			}

			// PUBLIC key stores the original backup timestamp as a string in the Drive file's
			// metadata.
			final CustomPropertyKey backupDateKey = new CustomPropertyKey("backupOriginalDate", CustomPropertyKey.PUBLIC);
			// Title follows the local naming, backup_ plus the stored date plus .zip.
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle("backup_" + backupFile.getDate() + ".zip")
					.setMimeType("application/zip")
					.setStarred(true)
					.setCustomProperty(backupDateKey, String.valueOf(backupFile.getDate()))
					.build();

			// The activity's stored folder id is turned into a DriveFolder to create the file in.
			DriveFolder backupDriveFolder = ((LocalBackupsActivity) getActivity()).getBackupFolderId().asDriveFolder();
			DriveFolder.DriveFileResult fileResult = backupDriveFolder.createFile(
					((LocalBackupsActivity) getActivity()).getGoogleApiClient(),
					changeSet,
					driveContents).await();

			// Handle the response status
			if (!fileResult.getStatus().isSuccess()) {
				return Utils.RESULT_ERROR;
			}

			return Utils.RESULT_OK;
		}
	}
}
