/*
 * Shows a titled list of choices built from three parallel resource arrays whose ids come in the
 * arguments Bundle, and reports the picked item together with the caller's action code. onCreate
 * reads the arguments and keeps the hosting activity as listener when it implements
 * OnSelectItemListener. onCreateView fills a SelectAdapter through loadItems; a click forwards the
 * item and dismisses, while cancelling by back press or outside touch calls onDialogCanceled
 * instead.
 */
package com.galdario.fungipedia.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.SelectAdapter;
import com.galdario.fungipedia.entities.DialogListItem;

public class SelectDialog extends DialogFragment {
	private OnSelectItemListener listener;
	private String title;
	/**
	 * texts, values and icons hold array resource ids; unlike action they have no default, so
	 * getInt gives 0 when one is absent and the lookup in loadItems throws
	 * Resources.NotFoundException.
	 */
	private Integer action, texts, values, icons;

	public static final String PARAMETER_TITLE = "title";
	public static final String PARAMETER_ACTION = "action";
	public static final String PARAMETER_TEXTS = "texts";
	public static final String PARAMETER_VALUES = "values";
	public static final String PARAMETER_ICONS = "icons";

	public interface OnSelectItemListener {
		void onItemSelected(int action, DialogListItem item);
		void onDialogCanceled();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);

		// Arguments must be set before the dialog is shown, since getArguments() is used without a
		// check.
		title = getArguments().getString(PARAMETER_TITLE);
		action = getArguments().getInt(PARAMETER_ACTION, 0);
		texts = getArguments().getInt(PARAMETER_TEXTS);
		values = getArguments().getInt(PARAMETER_VALUES);
		icons = getArguments().getInt(PARAMETER_ICONS);

		Activity activity = getActivity();
		// If the activity does not implement the interface, picks and cancels still close the
		// dialog but nobody is told.
		if (activity instanceof OnSelectItemListener) {
			this.listener = (OnSelectItemListener) activity;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_list, null);
		TextView titulo = (TextView) view.findViewById(R.id.title);
		titulo.setText(title);

		ListView list = (ListView) view.findViewById(R.id.list);
		SelectAdapter adapter = new SelectAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogListItem item = (DialogListItem) parent.getItemAtPosition(position);
				if (listener != null) {
					listener.onItemSelected(action, item);
				}
				dismiss();
			}
		});

		loadItems(adapter);

		return view;
	}

	/**
	 * A dismiss() after an item click does not reach onCancel, so the listener hears either a
	 * selection or a cancel, never both.
	 */
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onDialogCanceled();
		}
		super.onCancel(dialog);
	}

	private void loadItems(SelectAdapter adapter) {
		Resources res = getResources();
		String[] arrayValues = res.getStringArray(values);
		TypedArray arrayIcons = res.obtainTypedArray(icons);
		String[] arrayTexts = res.getStringArray(texts);

		// All three arrays must be the same length; otherwise the list stays empty and only a
		// debug line is logged.
		if (arrayValues.length == arrayIcons.length() && arrayValues.length == arrayTexts.length) {
			for (int i = 0; i < arrayTexts.length; i++) {
				DialogListItem item = new DialogListItem();
				item.setValue(arrayValues[i]);
				// An entry with no resource id falls back to icon_thumbnail.
				item.setImageResource(arrayIcons.getResourceId(i, R.drawable.icon_thumbnail));
				item.setText(arrayTexts[i]);
				adapter.add(item);
			}
		} else {
			Log.d("fungipedia", "El tamaño de las listas no coincide");
		}
		// Recycled in both branches, as a TypedArray from obtainTypedArray must be returned once
		// read.
		arrayIcons.recycle();
	}
}
