/*
 * Asks for one line of text in a frameless dialog, using the title and initial text from its
 * arguments. Accept trims the input, and only a non-empty result reaches mListener before the
 * dialog closes. Cancel closes without any call.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdario.fungipedia.R;

/**
 * A text field under a title. Accept hands the trimmed text to mListener; an empty field is
 * refused and the dialog stays open.
 */
public class NewDataDialog extends DialogFragment {

    public interface NewItemListener {
        void onDialogAccept(String data);
    }

    /**
     * Set by the host before accept can be pressed; it is called without a null check.
     */
    public NewItemListener mListener;

    /**
     * text fills the field at start; null leaves it empty.
     */
    public static NewDataDialog newInstance(String title, String text) {
        NewDataDialog frag = new NewDataDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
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
        View view = inflater.inflate(R.layout.dialog_new_data, null);

        ((TextView)view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        final EditText data = (EditText)view.findViewById(R.id.data);
        data.setText(getArguments().getString("text"));

        view.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "  Pinar  " is passed on as "Pinar", while "   " trims to empty and
                // shows the new_data_empty error on the field instead of closing.
                String text = data.getText().toString().trim();
                if (text.length() == 0) {
                    data.setError(getString(R.string.new_data_empty));
                    return;
                }
                mListener.onDialogAccept(text);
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
