/*
 * Offers two ways out when GPS is off. The settings button opens the system location settings
 * screen and closes the dialog, while cancel just closes it. Neither choice is reported to the
 * host.
 */
package com.galdario.fungipedia.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdario.fungipedia.R;

/**
 * GPS is off: open the location settings or go on without it.
 */
public class GPSDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gps, null);

        view.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is started before dismissing, so the user comes back to the
                // host screen with the dialog already gone.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dismiss();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
