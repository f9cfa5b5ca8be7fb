/*
 * Frameless dialog telling the user a process was cancelled. It cannot be dismissed with back or
 * an outside tap, so its accept button is the only way to close it.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdario.fungipedia.R;

/**
 * Dialogo con información de proceso cancelado
 *
 */

public class CancelDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_cancel, null);

        View accept = view.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // El dialogo se cierra y se continua con la aplicacion
                dismiss();
            }
        });

        // Blocks back and outside taps, so closing goes through the accept button only.
        setCancelable(false);

        return view;
    }
}
