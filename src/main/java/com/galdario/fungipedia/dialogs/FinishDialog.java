/*
 * Shows the dialog_finish layout and, when its accept button is pressed, tells the host
 * MainActivity to complete the update before closing.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.MainActivity;

public class FinishDialog extends DialogFragment {
    private MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity; this cast fails for any other activity.
        activity = (MainActivity) getActivity();
        final View view = inflater.inflate(R.layout.dialog_finish, null);

        view.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // completeUpdate runs first, then the dialog is dismissed.
                activity.completeUpdate();
                FinishDialog.this.dismiss();
            }
        });

        // Back and outside touches are ignored, so the update is completed only through the accept
        // button.
        setCancelable(false);
        return view;
    }
}
