/*
 * Reads the app's version name from the package manager and shows it through the version_text
 * format string, with one button that closes the dialog.
 */
package com.galdario.fungipedia.dialogs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdario.fungipedia.R;

/**
 * Shows the app's version name.
 */
public class VersionDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_version, null);

        // Falls back to an empty string if the lookup throws, so the format still receives an
        // argument.
        String version;
        try {
            // Looks up this app's own package with flags 0, which loads only the basic package
            // info, including versionName.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            version = "";
        }
        ((TextView)view.findViewById(R.id.version)).setText(getString(R.string.version_text, version));

        view.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
