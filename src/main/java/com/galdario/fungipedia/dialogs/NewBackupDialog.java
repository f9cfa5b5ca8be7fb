/*
 * Zips every setal gallery image plus the setales.db database into one timestamped archive in the
 * backup folder, and shows progress on a donut ring. onCreate resolves the fungi and backup paths
 * and creates the backup folder if it is missing. onViewCreated keeps the screen on, starts
 * ZipTask, and wires the single button to cancel a running task and close the dialog. ZipTask
 * gathers image paths from SetalesManager ids and ImagesManager galleries, writes each file as an
 * entry and publishes a percentage after each one, then reports success or error and relabels the
 * button.
 */
package com.galdario.fungipedia.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.managers.ImagesManager;
import com.galdario.fungipedia.managers.SetalesManager;
import com.galdario.fungipedia.utils.Utils;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NewBackupDialog extends DialogFragment {
	/**
	 * Prefix cut from each image path to form its entry name, so gallery paths are expected to
	 * begin with it.
	 */
	private String fungiPath;
	private String backupPath;
	private SetalesManager manager;

	private DonutProgress zipProgress;
	private Button taskButton;
	private TextView message;

	private ZipTask zipBackupTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);

		fungiPath = Utils.getFungiPath(getActivity());
		backupPath = Utils.getBackupPath(getActivity());

		manager = new SetalesManager(getActivity());

		// Only the last folder level is created and the result is not checked; if the folder still
		// does not exist, opening the archive in zipBackup throws and the task returns
		// RESULT_ERROR.
		File folder = new File(backupPath);
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Touching outside cannot close the dialog, so while the task runs only the button ends
		// it.
		getDialog().setCanceledOnTouchOutside(false);
		View rootView = inflater.inflate(R.layout.dialog_new_backup, null);

		zipProgress = (DonutProgress) rootView.findViewById(R.id.zipProgress);
		taskButton = (Button) rootView.findViewById(R.id.taskButton);
		message = (TextView) rootView.findViewById(R.id.message);

		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		zipBackupTask = new ZipTask(getActivity());
		// Started only after onCreateView has bound message and zipProgress, because onPreExecute
		// and onProgressUpdate write to them.
		zipBackupTask.execute();

		taskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zipBackupTask.getStatus() == AsyncTask.Status.RUNNING) {
					// A cancelled AsyncTask skips onPostExecute, so the completion message is
					// never shown for a cancelled run.
					zipBackupTask.cancel(true);
				}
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

	private class ZipTask extends AsyncTask<Void, Integer, Integer> {
		private static final int BUFFER_SIZE = 4096;
		private Context context;

		public ZipTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			message.setText(R.string.backup_process);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return zipBackup();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == Utils.RESULT_OK) {
				message.setText(R.string.backup_completed);
			} else {
				message.setText(R.string.backup_error);
			}
			// The same button first cancels; after the run it only dismisses, under an accept
			// label.
			taskButton.setText(R.string.accept_button_text);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			zipProgress.setProgress(values[0]);
		}

		/**
		 * Returns RESULT_OK on success and RESULT_ERROR if any file fails to open, read or write.
		 * The database path is added last, which the entry naming depends on.
		 */
		private int zipBackup() {
			ArrayList<String> files = getFiles();
			files.add(context.getDatabasePath("setales.db").getAbsolutePath());

			// Name is the current time in milliseconds, e.g. backupPath + "/backup_" + millis +
			// ".zip".
			String backupFile = backupPath + File.separator + "backup_" + Calendar.getInstance().getTimeInMillis() + ".zip";
			try {
				FileOutputStream dest = new FileOutputStream(backupFile);
				ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(dest));

				byte data[] = new byte[BUFFER_SIZE];

				for (int i = 0; i < files.size(); i++) {
					FileInputStream fi = new FileInputStream(files.get(i));
					BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);

					// The database file goes to the archive root; images keep their path relative to the fungi folder
					ZipEntry entry;
					if (i == files.size() - 1) {
						// A path ending in "/databases/setales.db" becomes the entry "setales.db".
						entry = new ZipEntry(files.get(i).substring(files.get(i).lastIndexOf("/") + 1));
					} else {
						// With fungiPath "/sdcard/fungi", the image "/sdcard/fungi/12/a.jpg"
						// becomes the entry "/12/a.jpg".
						entry = new ZipEntry(files.get(i).substring(fungiPath.length()));
					}
					zipOut.putNextEntry(entry);

					int count;
					// read returns -1 at end of file; the last chunk is usually shorter, so only
					// count bytes are written.
					while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
						zipOut.write(data, 0, count);
					}

					origin.close();
					// Progress counts files, not bytes: with two images plus the database, 3 files
					// give 33, 66, 100 after integer division.
					publishProgress(((i+1) * 100) / files.size());
				}

				// Closing the zip stream writes the archive's central directory and closes the
				// file stream beneath it.
				zipOut.close();
			} catch (Exception e) {
				return Utils.RESULT_ERROR;
			}

			return Utils.RESULT_OK;
		}

		private ArrayList<String> getFiles() {
			ArrayList<String> files = new ArrayList<String>();

			// Images are grouped by setal in the order the manager returns the ids.
			ArrayList<Integer> setales = manager.getSetalesId();
			for (int i = 0; i < setales.size(); i++) {
				ArrayList<String> setalesImages = ImagesManager.getSetalGallery(setales.get(i));
				for (int y = 0; y < setalesImages.size(); y++) {
					files.add(setalesImages.get(y));
				}
			}

			return files;
		}
	}
}
