package com.galdario.fungipedia.activities;

import android.content.IntentSender;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galdario.fungipedia.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Base of the backup screens: holds the Drive client, connected while the screen is shown.
 * Subclasses start their Drive work in onConnected.
 */
public abstract class DriveBaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final int REQUEST_CODE_RESOLUTION = 1;

	private GoogleApiClient googleApiClient;

	@Override
	protected void onResume() {
		super.onResume();
		// Built once; connecting again on every resume also retries after a resolution screen.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(Drive.API)
					.addScope(Drive.SCOPE_FILE)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
		googleApiClient.connect();
	}

	@Override
	protected void onPause() {
		googleApiClient.disconnect();
		super.onPause();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!result.hasResolution()) {
			showMessage(getString(R.string.backup_error) + " (" + result.getErrorCode() + ")");
			return;
		}
		try {
			result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			googleApiClient.connect();
		}
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
