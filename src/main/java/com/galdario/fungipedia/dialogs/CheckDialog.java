package com.galdario.fungipedia.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.managers.DownloadManager;
import com.galdario.fungipedia.managers.ImagesManager;

import java.util.ArrayList;

/**
 * Dialogo con información de proceso de comprobación de actualización de imagenes.
 * Una vez finalizado el proceso carga el dialogo con el resultado de la comprobacion
 */

public class CheckDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("fungipedia", "onCreateView");
        View view = inflater.inflate(R.layout.dialog_check, null);
        // The hosting activity must be MainActivity, or the cast throws. A new check starts every
        // time the view is created.
        CheckTask task = new CheckTask((MainActivity)getActivity());
        task.execute();

        // The user cannot dismiss this dialog; only onPostExecute closes it when the check ends.
        setCancelable(false);

        return view;
    }


    /**
     * Asynctask para la comprobacion de disponibilidad de actualizaciones
     */

    private class CheckTask extends AsyncTask<Void, Void, ArrayList<String>> {

        private MainActivity activity;

        public CheckTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Stays null if any step throws, and onPostExecute treats null as an error.
            ArrayList<String> result = null;

            ArrayList<String> list = null;

            try {
                // Obtiene la lista con el nombre de imagenes
                list = DownloadManager.getImagesList(activity);

                // Comprueba que imagenes son necesarias para la actualización
                result = ImagesManager.checkImages(list);
            } catch (Exception e) {
                Log.d("fungipedia", String.valueOf(e.getMessage()));
            }

            return result;
        }


        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // A dialog left behind by a recreated activity stops here; its replacement runs its
            // own check.
            if (!isAdded()) {
                return;
            }

            // Cancela el dialogo de comprobacion
            getDialog().cancel();

            // Any non-null list, even an empty one, goes to UpdateDialog.
            if (result == null) {
                // Se ha producido un error en el proceso de comprobacion
                ErrorDialog errorDialog = new ErrorDialog();
                errorDialog.show(activity.getSupportFragmentManager(), "Update");
            } else {
                // Carga el dialogo con el numero de imagenes para actualizar
                UpdateDialog updateDialog = new UpdateDialog();

                // Pasa el parametro con el listado de imagenes desactualizadas
                Bundle arguments = new Bundle();
                // The same "images" key is used for the ConfirmDialog and DownloadDialog
                // arguments.
                arguments.putStringArrayList("images", result);
                updateDialog.setArguments(arguments);

                // Muestra el dialogo
                updateDialog.show(activity.getSupportFragmentManager(), "Update");
            }
        }
    }
}
