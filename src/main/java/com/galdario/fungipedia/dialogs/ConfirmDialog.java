package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.MainActivity;

import java.util.ArrayList;

/**
 * Dialogo con peticion de confirmacion de actualización
 *
 */

public class ConfirmDialog extends DialogFragment {

    private MainActivity activity;
    private ArrayList<String> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity)getActivity();

        // Obtiene el listado con los nombres de los archivos desactualizados o no disponibles
        Bundle arguments = getArguments();
        // This dialog must be created with an arguments bundle, because getArguments() is used
        // without a null check.
        images = arguments.getStringArrayList("images");

        View view = inflater.inflate(R.layout.dialog_confirm, null);

        View button = view.findViewById(R.id.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // El dialogo se cierra y se continua con la aplicacion
                CancelDialog cancelDialog = new CancelDialog();
                // CancelDialog is shown before this dialog is dismissed, so cancelling always ends
                // on a closing message.
                cancelDialog.show(activity.getSupportFragmentManager(), "Update");
                dismiss();
            }
        });

        button = view.findViewById(R.id.download);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadDialog downloadDialog = new DownloadDialog();

                // Pasa el parametro con el listado de imagenes desactualizadas
                Bundle arguments = new Bundle();
                // Forwards the same list under the same key.
                arguments.putStringArrayList("images", images);
                downloadDialog.setArguments(arguments);

                // Muestra el dialogo de actualizacion
                downloadDialog.show(activity.getSupportFragmentManager(), "Update");
                dismiss();
            }
        });

        // Not cancelable, so the user must choose cancel or download.
        setCancelable(false);

        return view;
    }
}
