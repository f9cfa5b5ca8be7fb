/*
 * Restores a zip backup. A background task extracts the zip into the restore folder, rejecting any
 * entry whose path leads outside it, and reports progress to the ring. If every entry extracts,
 * the task swaps in the restored images folder. On the UI thread it then copies the restored
 * database over setales.db, deletes the restore folder, and changes the button to accept. The same
 * button cancels a running task and closes the dialog. The path comes from newInstance arguments,
 * and onCreate creates the restore folder before the task starts.
 */
package com.galdario.fungipedia.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.utils.Utils;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class InstallBackupDialog extends DialogFragment {
  /**
   * Path of the zip to restore, read from the arguments in onCreate.
   */
  private String restoreFile;
  /**
   * Folder from Utils.getRestoreDir where the zip is extracted. onPostExecute deletes it after the
   * restore.
   */
  private String restorePath;

  private DonutProgress zipProgress;
  private Button taskButton;
  private TextView message;

  /**
   * Kept so the button can cancel the task while it runs.
   */
  private UnzipTask unzipBackupTask;

  public static InstallBackupDialog newInstance(final String restoreFile) {
    final InstallBackupDialog frag = new InstallBackupDialog();
    final Bundle args = new Bundle();
    args.putString("restore_file", restoreFile);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    restoreFile = getArguments().getString("restore_file");

    restorePath = Utils.getRestoreDir(getActivity());
    final File fileDirectory = new File(restorePath);
    if (!fileDirectory.exists()) {
      fileDirectory.mkdir();
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    getDialog().setCanceledOnTouchOutside(false);

    final View view = inflater.inflate(R.layout.dialog_new_backup, null);

    zipProgress = (DonutProgress) view.findViewById(R.id.zipProgress);
    taskButton = (Button) view.findViewById(R.id.taskButton);
    message = (TextView) view.findViewById(R.id.message);

    return view;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    unzipBackupTask = new UnzipTask(getActivity());
    unzipBackupTask.execute();

    taskButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // cancel(true) also interrupts the background thread. AsyncTask then skips onPostExecute,
        // so neither the database copy nor the folder cleanup runs.
        if (unzipBackupTask.getStatus() == AsyncTask.Status.RUNNING) {
          unzipBackupTask.cancel(true);
        }
        InstallBackupDialog.this.dismiss();
      }
    });
  }

  @Override
  public void onDestroyView() {
    // The screen may sleep again once the dialog is closed.
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onDestroyView();
  }

  private class UnzipTask extends AsyncTask<Void, Integer, Integer> {
    private static final int BUFFER_SIZE = 4096;
    /**
     * The activity passed in onViewCreated, used to resolve database and folder paths.
     */
    private Context context;

    public UnzipTask(final Context context) {
      this.context = context;
    }

    @Override
    protected void onPreExecute() {
      message.setText(R.string.backup_install);
    }

    @Override
    protected Integer doInBackground(final Void... params) {
      // Only waits when a debugger is already attached; otherwise it goes straight to unzipBackup.
      if (Debug.isDebuggerConnected()) {
        Debug.waitForDebugger();
      }
      return unzipBackup();
    }

    @Override
    protected void onPostExecute(final Integer result) {
      // A dialog left behind by a recreated activity stops here; its replacement runs its own
      // restore.
      if (!isAdded()) {
        return;
      }
      // The database is replaced only after a successful unzip; any failure shows the install
      // error.
      if (result == Utils.RESULT_OK) {
        // Target is the app's setales.db file, resolved through Context.getDatabasePath.
        if (updateDB(context.getDatabasePath("setales.db").getAbsolutePath())) {
          message.setText(R.string.backup_installed);
        } else {
          message.setText(R.string.backup_install_error);
        }
      } else {
        message.setText(R.string.backup_install_error);
      }
      // Runs after either outcome, so no extracted files remain in the restore folder.
      deleteFolder(new File(Utils.getRestoreDir(context)));
      // The task has finished here, so the button's click handler only dismisses.
      taskButton.setText(R.string.accept_button_text);
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
      zipProgress.setProgress(values[0]);
    }

    /**
     * Returns Utils.RESULT_OK or Utils.RESULT_ERROR. Every exception is logged and turned into
     * RESULT_ERROR.
     */
    private int unzipBackup() {
      int status = Utils.RESULT_OK;
      int unzipedFiles = 0;
      File dstFile;

      try {
        dstFile = new File(restorePath);
        if (!dstFile.exists()) {
          dstFile.mkdir();
        }
        // Canonical paths resolve ".." and links, so the containment check below compares real
        // locations.
        final String dstCanonical = dstFile.getCanonicalPath();

        // ZipFile is opened only to count entries for the percentage; extraction then streams the
        // same file again.
        ZipFile zip = new ZipFile(restoreFile);
        final int numFiles = zip.size();
        zip.close();

        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(restoreFile));
        ZipEntry entry = zipIn.getNextEntry();

        while (entry != null) {
          String filePath = restorePath + File.separator + entry.getName();

          // Reject entries that would be written outside the restore directory
          final String entryCanonical = new File(filePath).getCanonicalPath();
          // The entry must be the restore folder itself or lie below it. With root /a/restore,
          // "../x" resolves to /a/x and is rejected. The added separator also rejects a sibling
          // such as /a/restore2.
          if (!entryCanonical.equals(dstCanonical) && !entryCanonical.startsWith(dstCanonical + File.separator)) {
            // Aborts the whole restore with RESULT_ERROR. Files already extracted are removed later
            // with the restore folder.
            throw new IOException("Invalid zip entry: " + entry.getName());
          }

          if (!entry.isDirectory()) {
            // Parent folders are created here, so files extract even when the zip holds no entry
            // for their folder.
            File parent = (new File(filePath)).getParentFile();
            if (!parent.exists()) {
              parent.mkdirs();
            }

            extractFile(zipIn, filePath);
            unzipedFiles++;
            // Counts directory entries in numFiles but not in unzipedFiles, e.g. the 3rd file of
            // 12 entries publishes 3*100/12 = 25.
            publishProgress((unzipedFiles * 100) / numFiles);
          } else {
            dstFile = new File(filePath);
            dstFile.mkdir();
          }
          zipIn.closeEntry();
          entry = zipIn.getNextEntry();
        }
        zipIn.close();

        // The images folder is swapped only after every entry has been extracted without an
        // exception, and not once the user has cancelled.
        if (isCancelled()) {
          return Utils.RESULT_ERROR;
        }
        updateImagesFolder();
      } catch (final Exception e) {
        Log.e("Decompress", "unzip", e);
        status = Utils.RESULT_ERROR;
      }
      return status;
    }

    /**
     * Writes the current entry until zipIn returns -1 at the entry's end. The finally block closes
     * the output even when a read fails, and zipIn stays open for the next entry.
     */
    private void extractFile(final ZipInputStream zipIn, final String filePath) throws IOException {
      final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
      final byte[] bytesIn = new byte[BUFFER_SIZE];
      int read;
      try {
        while ((read = zipIn.read(bytesIn)) != -1) {
          bos.write(bytesIn, 0, read);
        }
      } finally {
        bos.close();
      }
    }

    /**
     * Copies the extracted database file over dstPath. It returns true only if the copy and both
     * closes succeed.
     */
    private boolean updateDB(final String dstPath) {
      FileChannel src = null, dst = null;
      boolean imported = false;

      try {

        // The current database is removed only once the restored one is open. If the copy then
        // throws, it stays removed and false is returned.
        src = new FileInputStream(Utils.getRestoreDatabasePath(context)).getChannel();
        getActivity().deleteDatabase("setales.db");
        dst = new FileOutputStream(dstPath).getChannel();
        // A single transferFrom call copies src.size() bytes starting at offset 0.
        dst.transferFrom(src, 0, src.size());
        imported = true;
      } catch (IOException e) {
        Log.e("Decompress", "updateDB", e);
      } finally {
        try {
          if (src != null) src.close();
          if (dst != null) dst.close();
        } catch (IOException e) {
          // A failure while closing turns an otherwise finished copy into false.
          imported = false;
        }
      }

      return imported;
    }

    /**
     * Replaces the live images folder only when the backup contained one; otherwise the current
     * images stay as they are.
     */
    private void updateImagesFolder() {
      final String restoreSetalesPath = Utils.getRestoreSetalesPath(context);
      final File restoreSetales = new File(restoreSetalesPath);

      if (restoreSetales.exists()) {
        final String setalesPath = Utils.getSetalesPath(context);
        final File setales = new File(setalesPath);
        deleteFolder(setales);
        restoreSetales.renameTo(setales);
      }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes only empty
     * directories.
     */
    public void deleteFolder(final File fileOrDirectory) {
      if (fileOrDirectory.isDirectory()) {
        for (File child : fileOrDirectory.listFiles()) {
          deleteFolder(child);
        }
      }
      fileOrDirectory.delete();
    }
  }
}
