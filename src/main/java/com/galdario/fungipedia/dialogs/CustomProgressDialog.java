/*
 * Frameless loading dialog that the user cannot close.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdario.fungipedia.R;

/**
 * Loading dialog; the host dismisses it.
 */
public class CustomProgressDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and taps outside are ignored, so the dialog stays until the host dismisses
        // it.
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_progress, null);
    }
}
