/*
 * Downloads a backup file from Google Drive into the local backup folder and shows its progress on
 * a ring. The date given to newInstance is stored in the arguments, and onCreate reads it back and
 * makes sure the backup folder exists. onViewCreated starts the download. Drive's progress
 * listener moves the ring, and driveContentsCallback copies the opened contents into
 * backup_<date>.zip. The accept button stays hidden until that callback runs, then passes
 * downloadResult to mListener and closes. The host activity must be a DriveBackupsActivity, which
 * supplies the file id and the API client.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.DriveBackupsActivity;
import com.galdario.fungipedia.utils.Utils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadBackupDialog extends DialogFragment {
  /**
   * Receives Utils.RESULT_OK or Utils.RESULT_ERROR when the user presses the accept button.
   */
  public interface DownloadBackupDialogListener {
    void onDownloaded(int result);
  }

  /**
   * Starts as the error code and is set to RESULT_OK only after the whole file has been written,
   * so closing early or any failure reports RESULT_ERROR.
   */
  private int downloadResult = Utils.RESULT_ERROR;
  /**
   * Read from the arguments in onCreate and used only to name the saved file, as
   * backup_<originalDate>.zip.
   */
  private long originalDate;
  /**
   * Folder from Utils.getBackupPath. onCreate creates it with mkdir, which makes only the last
   * level of the path.
   */
  private String backupPath;

  private DonutProgress downloadProgress;
  private Button taskButton;
  private TextView message;

  /**
   * Assigned by the caller after newInstance. The accept handler calls it directly, so it must be
   * set before the button appears.
   */
  public DownloadBackupDialogListener mListener;

  public static DownloadBackupDialog newInstance(final long originalDate) {
    final DownloadBackupDialog frag = new DownloadBackupDialog();
    final Bundle args = new Bundle();
    // Keeping the date in the arguments bundle lets the fragment read it again when the system
    // recreates it.
    args.putLong("original_date", originalDate);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    originalDate = getArguments().getLong("original_date");

    backupPath = Utils.getBackupPath(getActivity());
    final File fileDirectory = new File(backupPath);
    if (!fileDirectory.exists()) {
      fileDirectory.mkdir();
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    getDialog().setCanceledOnTouchOutside(false);

    // Reuses the dialog_new_backup layout for its ring, message and button.
    final View view = inflater.inflate(R.layout.dialog_new_backup, null);

    downloadProgress = (DonutProgress) view.findViewById(R.id.zipProgress);
    taskButton = (Button) view.findViewById(R.id.taskButton);
    message = (TextView) view.findViewById(R.id.message);

    return view;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    // Keeps the screen on while the download runs; onDestroyView clears the flag again.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    download();

    message.setText(getString(R.string.backup_download));
    // Stays hidden until driveContentsCallback makes it visible, so the dialog cannot be closed
    // before a result arrives.
    taskButton.setVisibility(View.GONE);
    taskButton.setText(getString(R.string.accept_button_text));
    taskButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Passes RESULT_OK only if the callback wrote the whole file; otherwise this is still the
        // initial RESULT_ERROR.
        mListener.onDownloaded(downloadResult);
        DownloadBackupDialog.this.dismiss();
      }
    });
  }

  @Override
  public void onDestroyView() {
    // The screen may sleep again once the dialog is closed.
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onDestroyView();
  }

  private void download() {
    // Converts bytes to a percentage, e.g. 512 of 2048 bytes gives 512*100/2048 = 25. The
    // multiplication is done in long before the int cast.
    final DriveFile.DownloadProgressListener listener = new DriveFile.DownloadProgressListener() {
      @Override
      public void onProgress(final long bytesDownloaded, final long bytesExpected) {
        downloadProgress.setProgress((int) (bytesDownloaded * 100 / bytesExpected));
      }
    };

    // Takes the chosen file id from the host DriveBackupsActivity and opens it read-only with its
    // GoogleApiClient; the result arrives in driveContentsCallback.
    final DriveFile driveFile = ((DriveBackupsActivity) getActivity()).getResourceDriveId().asDriveFile();
    driveFile.open(((DriveBackupsActivity) getActivity()).getGoogleApiClient(), DriveFile.MODE_READ_ONLY, listener)
        .setResultCallback(driveContentsCallback);

  }

  private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
    @Override
    public void onResult(final DriveApi.DriveContentsResult result) {
      // A dialog dismissed before the result arrives saves nothing.
      if (!isAdded()) {
        return;
      }
      // The button is shown for both success and failure, so the user can always close the dialog.
      taskButton.setVisibility(View.VISIBLE);

      if (!result.getStatus().isSuccess()) {
        message.setText(getString(R.string.backup_download_error));
      } else {
        try {
          // For example, originalDate 1500 writes backup_1500.zip inside backupPath. A plain
          // FileOutputStream replaces any existing file of that name.
          final FileOutputStream zipFile = new FileOutputStream(backupPath + File.separator + "backup_" + originalDate + ".zip");
          final InputStream fis = result.getDriveContents().getInputStream();
          // With a null stream the file is left empty, and the code still goes on to report
          // success.
          if (fis != null) {

            int read;
            final byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = fis.read(buffer)) != -1) {
              zipFile.write(buffer, 0, read);
            }
            fis.close();
          }
          zipFile.close();

        } catch (IOException e) {
          // Returning here keeps downloadResult at RESULT_ERROR and leaves the ring where the last
          // progress callback put it.
          message.setText(getString(R.string.backup_download_error));
          return;
        }

        message.setText(getString(R.string.backup_downloaded));
        downloadResult = Utils.RESULT_OK;
        // Fills the ring to 100 whatever the last progress callback showed.
        downloadProgress.setProgress(100);
      }
    }
  };
}
