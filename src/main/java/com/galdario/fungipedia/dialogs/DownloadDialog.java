/*
 * Downloads a list of image names one at a time through ImagesManager on a background AsyncTask,
 * with a progress bar and an "imagen X de Y" counter. The names come from the "images" string list
 * in the fragment arguments, which the caller must supply, and the host must be a MainActivity.
 * The first failure ends the run and shows ErrorDialog. Success shows FinishDialog, and the cancel
 * button shows CancelDialog. The screen is kept on from view creation until a result or a cancel.
 */
package com.galdario.fungipedia.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.managers.ImagesManager;

import java.util.ArrayList;

public class DownloadDialog extends DialogFragment {
    /**
     * Host activity, cast to MainActivity; its fragment manager shows the follow-up dialogs.
     */
    private MainActivity activity;

    /**
     * Image names to download, in order; their count sets the bar's maximum and the counter's
     * total.
     */
    private ArrayList<String> images;

    private DownloadTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        images = getArguments().getStringArrayList("images");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final View view = inflater.inflate(R.layout.dialog_download, null);
        // The bar is 90% of the screen width, e.g. 1080 px gives 972 px.
        int width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.9);

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        progress.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView message = (TextView) view.findViewById(R.id.message);
        // Shows "imagen 1 de N" before the first progress update arrives.
        message.setText(String.format("imagen %d de %d", 1, images.size()));

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // cancel(false) does not interrupt the image in progress. The loop checks
                // isCancelled only after each successful image. AsyncTask skips onPostExecute
                // after a cancel, so this handler clears the flag and shows CancelDialog itself.
                task.cancel(false);
                CancelDialog cancelDialog = new CancelDialog();
                cancelDialog.show(activity.getSupportFragmentManager(), "Update");
                DownloadDialog.this.dismiss();
            }
        });

        // A new task is started each time the view is created.
        task = new DownloadTask(progress, message);
        task.execute();

        // Neither back nor outside touches close the dialog; it ends only through cancel or the
        // task result.
        setCancelable(false);
        return view;
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Codes used only inside this task; the Integer fields are returned from doInBackground
         * and compared in onPostExecute.
         */
        private final Integer RESULT_OK = 1;
        private final Integer RESULT_CANCELED = 2;
        private final Integer RESULT_ERROR = 3;

        private ProgressBar progress;
        private TextView message;

        public DownloadTask(ProgressBar progressBar, TextView message) {
            progress = progressBar;
            this.message = message;
            progressBar.setProgress(0);
            // The maximum equals the number of images, and onProgressUpdate sets the bar to the
            // index it receives.
            progressBar.setMax(images.size());
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Stops at the first image whose download returns false, so later images are not
            // tried.
            for (int i = 0; i < images.size(); i++) {
                if (ImagesManager.downloadImage(images.get(i))) {
                    // Publishes the zero-based index; onProgressUpdate shows it plus one, e.g. i =
                    // 0 shows "imagen 1 de N".
                    publishProgress(i);
                    if (isCancelled()) {
                        return RESULT_CANCELED;
                    }
                } else {
                    return RESULT_ERROR;
                }
            }
            return RESULT_OK;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A dialog left behind by a recreated activity stops here; its replacement runs its
            // own download.
            if (!isAdded()) {
                return;
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (result == RESULT_OK) {
                // Closes this dialog before showing FinishDialog, whose accept button calls
                // MainActivity.completeUpdate.
                getDialog().cancel();
                FinishDialog dialog = new FinishDialog();
                dialog.show(activity.getSupportFragmentManager(), "Update");
            } else if (result == RESULT_ERROR) {
                getDialog().cancel();
                ErrorDialog errorDialog = new ErrorDialog();
                errorDialog.show(activity.getSupportFragmentManager(), "Update");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
            message.setText(String.format("imagen %d de %d", values[0] + 1, images.size()));
        }
    }
}
