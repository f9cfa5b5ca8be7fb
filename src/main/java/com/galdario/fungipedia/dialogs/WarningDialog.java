/*
 * Frameless dialog that shows the message given to newInstance and closes when its accept button
 * is pressed. The message travels in the arguments bundle, so it is read back in onCreateView
 * rather than kept in a field.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdario.fungipedia.R;

/**
 * A message with one button that closes it.
 */
public class WarningDialog extends DialogFragment {

    /**
     * Factory to use instead of the constructor; arguments set here are kept by the framework when
     * the fragment is recreated.
     */
    public static WarningDialog newInstance(String message) {
        WarningDialog frag = new WarningDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_warning, null);

        ((TextView)view.findViewById(R.id.message)).setText(getArguments().getString("message"));
        view.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
