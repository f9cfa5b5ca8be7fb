/*
 * Displays one setal record (species name, zone and optional comments) and lets the user edit it
 * in NewSetalActivity. onCreate builds a Setal from the arguments Bundle and keeps the host
 * activity as a SetalChangeListener if it implements that interface. onCreateView inflates the
 * layout, wires the edit button and renders the data. When the edit activity returns RESULT_OK,
 * the fields are replaced from the result extras, the listener gets the new name, and the same
 * view is rendered again.
 */
package com.galdario.fungipedia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.NewSetalActivity;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.interfaces.SetalChangeListener;

public class SetalDataFragment extends Fragment {

	public static final String PARAMETER_SETAL_ID = "id";
	public static final String PARAMETER_ESPECIE_ID = "especie_id";
	public static final String PARAMETER_ESPECIE_NAME = "especie_name";
	public static final String PARAMETER_SETAL_NAME = "name";
	public static final String PARAMETER_ZONE = "zone";
	public static final String PARAMETER_COMMENTS = "comments";

	/**
	 * Request code passed to startActivityForResult when the edit screen is opened.
	 */
	private static final int EDIT_SETAL = 1;

	private Setal setal = new Setal();
	private SetalChangeListener listener;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The setal name argument is not read here; the listener receives a name only from the
		// edit result.
		setal.setId(getArguments().getInt(PARAMETER_SETAL_ID));
		setal.setEspecieId(getArguments().getInt(PARAMETER_ESPECIE_ID));
		setal.setEspecieName(getArguments().getString(PARAMETER_ESPECIE_NAME));
		setal.setZone(getArguments().getString(PARAMETER_ZONE));
		setal.setComments(getArguments().getString(PARAMETER_COMMENTS));

		Activity activity = getActivity();
		// The listener stays null when the host does not implement the interface, and
		// onActivityResult checks for that before notifying.
		if (activity instanceof SetalChangeListener) {
			listener = (SetalChangeListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setal_data, container, false);

		Button editData = (Button) view.findViewById(R.id.editData);
		editData.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewSetalActivity.class);
				// Only the id is sent, under the "setalId" key; the edited values are read back
				// from the result extras under the PARAMETER_ keys.
				intent.putExtra("setalId", setal.getId());
				startActivityForResult(intent, EDIT_SETAL);
			}
		});

		loadData(view);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			// The result must carry the same keys as the arguments. The id is not read back, so
			// the record keeps its original id.
			setal.setEspecieId(data.getExtras().getInt(PARAMETER_ESPECIE_ID));
			setal.setEspecieName(data.getExtras().getString(PARAMETER_ESPECIE_NAME));
			setal.setZone(data.getExtras().getString(PARAMETER_ZONE));
			setal.setComments(data.getExtras().getString(PARAMETER_COMMENTS));

			if (listener != null) {
				listener.onDataChange(data.getExtras().getString(PARAMETER_SETAL_NAME));
			}

			// Uses the view kept from onCreateView, so the displayed text changes in place to show
			// the new values.
			loadData(view);

		}

	}

	private void loadData(View view){

		// The same color and bold span objects style all three labels. Each label is styled over
		// its full length, and the value is appended after a space in the TextView's default
		// style.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff54800c);
		StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);

		TextView especie = (TextView) view.findViewById(R.id.especie);
		SpannableString spannable = new SpannableString(getString(R.string.especie_label));
		spannable.setSpan(colorSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(styleSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		especie.setText(spannable);
		especie.append(" " + setal.getEspecieName());	

		TextView zone = (TextView) view.findViewById(R.id.zone);
		spannable = new SpannableString(getString(R.string.zone_label));
		spannable.setSpan(colorSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(styleSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		zone.setText(spannable);	
		zone.append(" " + setal.getZone());

		TextView comments = (TextView) view.findViewById(R.id.comments);
		// Comments must be non-null here. VISIBLE is set explicitly because an earlier render may
		// have hidden the view, and an edit can add comments afterwards.
		if (setal.getComments().length() > 0){
			comments.setVisibility(View.VISIBLE);
			spannable = new SpannableString(getString(R.string.comments_label));
			spannable.setSpan(colorSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(styleSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			comments.setText(spannable);	
			comments.append(" " + setal.getComments());
		}
		else
			comments.setVisibility(View.GONE);
	}

}
