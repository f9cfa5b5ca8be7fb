/*
 * Shows a list of zones or especies, chosen by the listType argument that newInstance stores, and
 * hands the tapped DialogListItem to mListener. onCreate reads the type back from the arguments;
 * onCreateView sets the title and fills a ListDialogAdapter through
 * SetalesManager.fillListDialogAdapter with the column names for that type. A pick notifies the
 * listener and dismisses.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.ListDialogAdapter;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.managers.SetalesManager;

public class SpinnerDialog extends DialogFragment {
	private int listType;
	private ListDialogAdapter adapter;
	public SpinnerDialogListener mListener;

	public static final int LIST_ZONES = 1;
	public static final int LIST_ESPECIES = 2;

	/**
	 * Stored in the arguments Bundle rather than a field, so the type is kept when the system
	 * recreates the fragment.
	 */
	public static SpinnerDialog newInstance(int listType) {
		SpinnerDialog fragment = new SpinnerDialog();
		Bundle args = new Bundle();
		args.putInt("listType", listType);
		fragment.setArguments(args);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
		listType = getArguments().getInt("listType");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_list, null);
		ListView list = (ListView) v.findViewById(R.id.list);
		TextView title = (TextView) v.findViewById(R.id.title);
		adapter = new ListDialogAdapter(getActivity());
		SetalesManager manager = new SetalesManager(getActivity());

		// Any other listType leaves the title unset and the adapter unattached, so the list shows
		// nothing.
		switch (listType) {
			case LIST_ZONES:
				title.setText(R.string.dialog_zones);
				manager.fillListDialogAdapter(adapter, new String[] { "zona" }, null);
				list.setAdapter(adapter);
				break;

			case LIST_ESPECIES:
				title.setText(R.string.dialog_especies);
				// Especies pass two columns, name and id, while zones pass only "zona".
				manager.fillListDialogAdapter(adapter, new String[] { "nombre_especie", "id_especie" }, null);
				list.setAdapter(adapter);
				break;
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogListItem item = (DialogListItem) parent.getItemAtPosition(position);
				// Called with no null check, so the creator must assign mListener before an item
				// is tapped.
				mListener.onItemSelected(item);
				dismiss();
			}
		});

		return v;
	}

	public interface SpinnerDialogListener {
		void onItemSelected(DialogListItem item);
	}
}
