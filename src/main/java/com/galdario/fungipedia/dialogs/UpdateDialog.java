/*
 * Tells the user how many images an update will fetch and roughly how large they are, then routes
 * to the next step. Cancel opens CancelDialog; Download checks the active network and opens
 * DownloadDialog on Wi-Fi, ConfirmDialog on any other connected network, or NoConnectionDialog
 * with no connection. The chosen next dialog receives the same "images" list, and the host must be
 * MainActivity for the cast and fragment manager.
 */
package com.galdario.fungipedia.dialogs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

public class UpdateDialog extends DialogFragment {
	private MainActivity activity;
	private ArrayList<String> images;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		// The "images" argument is required; size() is called on it directly.
		images = getArguments().getStringArrayList("images");

		// Estimated download size, about 216 Kb per image
		Integer imagesSize = images.size();
		// Units are decimal, not 1024-based: 3 images give 648 Kb, 5 give 1080 Kb, shown as "1.1
		// Mb".
		Integer totalSize = imagesSize * 216;
		String size = String.format(Locale.getDefault(), "%d Kb", totalSize);
		// Strictly greater, so exactly 1000 Kb still shows in Kb.
		if (totalSize > 1000) {
			// Default locale may print a comma, e.g. "1,1 Mb".
			size = String.format(Locale.getDefault(), "%.1f Mb", totalSize / 1000.0);
		}

		View v = inflater.inflate(R.layout.dialog_update, null);
		TextView message = (TextView) v.findViewById(R.id.message);
		// The string takes the image count and the formatted size as its two format arguments.
		message.setText(getResources().getString(R.string.images_update1, imagesSize, size));

		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CancelDialog().show(activity.getSupportFragmentManager(), "Update");
				dismiss();
			}
		});

		v.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when there is no active network, hence the
				// null check before isConnected.
				if (networkInfo != null && networkInfo.isConnected()) {
					DialogFragment dialog;

					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						dialog = new DownloadDialog();
					} else {
						dialog = new ConfirmDialog();
					}

					Bundle arguments = new Bundle();
					arguments.putStringArrayList("images", images);
					dialog.setArguments(arguments);

					dialog.show(activity.getSupportFragmentManager(), "Update");
				} else {
					new NoConnectionDialog().show(activity.getSupportFragmentManager(), "Update");
				}
				dismiss();
			}
		});

		// Only the two buttons close this dialog.
		setCancelable(false);
		return v;
	}
}
