/*
 * Home screen that sends button clicks to the other screens and runs a startup sequence behind a
 * progress dialog. The sequence dismisses the dialog, shows the first-launch dialog once, checks
 * for new image galleries and shows an interstitial ad if one has loaded. It runs either from a
 * 6-second timer started in onCreate, or from onResume once the ad has loaded or once onPause has
 * cancelled the timer and set interstitialCanceled. The gallery check first uses state stored by
 * DownloadManager, then compares the remote image list with the local images in CheckTask.
 */
package com.galdario.fungipedia.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.dialogs.BackupDialog;
import com.galdario.fungipedia.dialogs.CheckDialog;
import com.galdario.fungipedia.dialogs.CustomProgressDialog;
import com.galdario.fungipedia.dialogs.FirstLaunchDialog;
import com.galdario.fungipedia.managers.DownloadManager;
import com.galdario.fungipedia.managers.ImagesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity { 
	
	private static final int REQUEST_NEW_SETAL = 1;
	private static final int REQUEST_MAP = 2;
	private static final String DOWNLOAD_SHOWN = "download_shown"; 
	private InterstitialAd interstitial;
	private Button newGaleries;
	/**
	 * Set by onPause so that a pending timer callback does nothing and onResume runs the startup
	 * itself. A cancelled Timer cannot be scheduled again.
	 */
	private boolean interstitialCanceled=false;
	private Timer waitTimer; 
	private CustomProgressDialog loadingDialog; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		loadingDialog = new CustomProgressDialog();
		loadingDialog.show(getSupportFragmentManager(), "progress");
		
		//Hide backup button on main screen
		ImageView backup = (ImageView) findViewById(R.id.backup);
		backup.setVisibility(View.GONE);
		
		setAds();
		
		waitTimer = new Timer();
		// Runs on the timer's own thread, so the UI work is posted to the main thread. After 6000
		// ms the startup runs whether or not the ad has loaded, and the ad is shown only if it
		// has.
		waitTimer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	if (!interstitialCanceled){ 
		            		loadingDialog.dismiss();
		            		launchInitDialog();
		            		newGaleriesAvailable(); 
		            		if (interstitial.isLoaded()) interstitial.show();
		            	}
		            }
		        });
		    }
		}, 6000); 
	}		
	
	private void launchInitDialog() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored in the default preferences. Once it is true, the first-launch dialog is never
		// shown again.
		Boolean shown = sp.getBoolean(DOWNLOAD_SHOWN, false);
		if (!shown) {
			FirstLaunchDialog dialog = new FirstLaunchDialog();
			dialog.show(getSupportFragmentManager(), "Help");
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(DOWNLOAD_SHOWN, true);
			editor.commit();
		}	
	}
	
	private void setAds() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.add_intersticial_id));
		AdRequest adRequestIntersticial = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequestIntersticial);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful new-setal result is handled: its setalId opens SetalActivity. Map
		// results are ignored.
		if (resultCode==RESULT_OK) {			
			if (requestCode==REQUEST_NEW_SETAL) {
				Intent intent = new Intent(this, SetalActivity.class);
				intent.putExtra("setalId", data.getExtras().getInt("setalId")); 
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void newGaleriesAvailable() {
		// The button can show at once from stored state, and CheckTask can show it later from the
		// remote comparison.
		if (DownloadManager.newImagesAvailable(this.getApplicationContext())) {
			newGaleries = (Button) findViewById(R.id.newGaleries);
			newGaleries.setVisibility(View.VISIBLE);
		}
		CheckTask checkTask = new CheckTask(this);
		checkTask.execute();
	}
	
	public void newGaleriesClick(View view) {
		CheckDialog dialog = new CheckDialog();
		dialog.show(getSupportFragmentManager(), "Update");
	}
	
	public void catalogoClick(View view) {
		Intent intent = new Intent(this, CatalogActivity.class);
		startActivity(intent);
	}
	
	public void setalesClick(View view) {
		Intent intent = new Intent(this, SetalesActivity.class);
		startActivity(intent);
	}
	
	public void mapClick(View view) {
		Intent intent = new Intent(this, MapActivity.class); 
		intent.putExtra("mode", MapActivity.MODE_ZONES);
		startActivityForResult(intent, REQUEST_MAP);
	}
	
	public void newSetalClick(View view) {
		Intent intent = new Intent(this, NewSetalActivity.class);
		intent.putExtra("mode", 1);
		startActivityForResult(intent, REQUEST_NEW_SETAL);
	}
	
	public void informationClick(View view) {
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
	}
	
	public void backupClick(View view) {
		BackupDialog dialog = new BackupDialog();
		dialog.show(getSupportFragmentManager(), "backup");
	}
	
	public void parkingClick(View view) {
		Intent intent = new Intent(this, MapActivity.class); 
		intent.putExtra("mode", MapActivity.MODE_PARKING);
		startActivity(intent);
	} 

	public void completeUpdate() {
		DownloadManager.completeUpdate(this);
		// Looked up here: a screen recreated less than 6 s ago has not set newGaleries yet.
		findViewById(R.id.newGaleries).setVisibility(View.GONE);
	}
	
	@Override
    public void onPause() {
		waitTimer.cancel();
		interstitialCanceled = true;
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // When the ad is not loaded and onPause has not run, nothing happens here and the timer
        // runs the startup instead.
        if (interstitial.isLoaded()) {
        	loadingDialog.dismiss();
    		launchInitDialog();
    		newGaleriesAvailable();
        	interstitial.show();
        }
        else {
        	if (interstitialCanceled) {
        		loadingDialog.dismiss();
        		launchInitDialog();
        		newGaleriesAvailable();
        	}
        }
    }
	
	/**
	 * An inner, non-static class, so its findViewById and newGaleries refer to the enclosing
	 * activity.
	 */
	private class CheckTask extends AsyncTask<Void, Void, Integer> {
		
		private MainActivity activity;
		
		public CheckTask(MainActivity activity) {
			this.activity = activity;
		}
		
		protected Integer doInBackground(Void... args) {
			int i;
			try {
				ArrayList<String> remoteImages = DownloadManager.getImagesList(activity);
				// The result is the size of what checkImages returns, so 3 entries show the
				// button. Any exception counts as 1, so the button still shows.
				i = ImagesManager.checkImages(remoteImages).size();
			}
			catch (Exception e) {
				Log.d("fungipedia", String.valueOf(e.getMessage()));
				i = 1;
			}
			return i;
		}
		
		protected void onPostExecute(Integer i) {
			if (i>0) {
				// Resets the stored update state before showing the button.
				DownloadManager.resetUpdate(activity);
				newGaleries = (Button) findViewById(R.id.newGaleries);
				newGaleries.setVisibility(View.VISIBLE);
			}
		}
	}
}
