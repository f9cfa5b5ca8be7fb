/*
 * Shows the dialog_map layout. Its accept button closes the dialog and also finishes the host
 * activity, leaving the screen that opened it.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdario.fungipedia.R;

public class MapDialog extends DialogFragment {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_map, null);

    view.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Dismisses first, then finishes the activity through the fragment's own getActivity
        // reference.
        MapDialog.this.dismiss();
        MapDialog.this.getActivity().finish();
      }
    });

    // Back and outside touches are ignored, so the accept button is the only way out.
    setCancelable(false);
    return view;
  }
}
