/*
 * Asks the user to choose between the catalogued and uncatalogued especie lists with two buttons,
 * each sending its ListDialog list-type constant to the public listener field and then dismissing
 * the dialog.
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
 * Two-button chooser that reports ListDialog.LIST_CATALOGED_ESPECIES or
 * LIST_UNCATALOGED_ESPECIES. The caller must set mListener before a button is pressed, since it is
 * called without a null check.
 */
public class SelectEspecieTypeDialog extends DialogFragment {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_select_especie_type, null);

		TextView text = (TextView) v.findViewById(R.id.text);
		// Message text comes from a string resource; the layout's own text is replaced.
		text.setText(getString(R.string.select_especie_message));

		Button catalogedButton = (Button) v.findViewById(R.id.catalogedButton);
		Button uncatalogedButton = (Button) v.findViewById(R.id.uncatalogedButton);

		catalogedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Catalogued especie type
				mListener.onEspecieSelect(ListDialog.LIST_CATALOGED_ESPECIES);
				dismiss();
			}
		});

		uncatalogedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uncatalogued especie type
				mListener.onEspecieSelect(ListDialog.LIST_UNCATALOGED_ESPECIES);
				dismiss();
			}
		});

		return v;
	}

	public interface SelectEspecieListener {
		void onEspecieSelect(int listType);
	}

	/**
	 * Assigned directly by the creating code after construction; unlike SelectDialog, nothing
	 * reads it from the hosting activity.
	 */
	public SelectEspecieListener mListener;
}
