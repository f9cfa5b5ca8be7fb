/*
 * Frameless confirmation dialog whose message and optional accept label travel in its arguments
 * bundle and are read back in onCreateView. The host shows it and sets mListener. Pressing accept
 * calls onDialogAccept and then dismisses, while cancel only dismisses.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.R;

/**
 * Confirmation with a message. Accept calls mListener and closes; cancel only closes.
 */
public class ConfirmDialogNew extends DialogFragment {

    public interface ConfirmDialogListener {
        void onDialogAccept();
    }

    /**
     * Must be set before accept is pressed, since the accept handler calls it without a null
     * check.
     */
    public ConfirmDialogListener mListener;

    /**
     * A null acceptText keeps the usual accept text.
     */
    public static ConfirmDialogNew newInstance(String message, String acceptText) {
        ConfirmDialogNew frag = new ConfirmDialogNew();
        Bundle args = new Bundle();
        args.putString("message", message);
        // Stored even when null; onCreateView then keeps the label from dialog_confirm_new.
        args.putString("acceptText", acceptText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ListDialogTheme supplies the look; setStyle only takes effect before the dialog is
        // created, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_new, null);

        ((TextView)view.findViewById(R.id.message)).setText(getArguments().getString("message"));

        Button accept = (Button)view.findViewById(R.id.accept);
        String acceptText = getArguments().getString("acceptText");
        if (acceptText != null) accept.setText(acceptText);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host sets mListener, possibly right after show().
                mListener.onDialogAccept();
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
