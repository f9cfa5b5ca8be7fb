/*
 * Info screen that shows a banner ad, opens ShowInfoActivity with a section code, shows a version
 * dialog and opens external profile pages in a viewer app. The click handlers take the clicked
 * View, and the ad view follows the activity's onPause, onResume and onDestroy.
 */
package com.galdario.fungipedia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.dialogs.VersionDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InfoActivity extends FragmentActivity {
	
	/**
	 * Section codes sent under the "info" extra by infoClick, one per section button id.
	 */
	public static final int ACTION_OUR_PROJECT = 1;
	public static final int ACTION_GOOD_PRACTICES = 2;
	public static final int ACTION_CREDITS = 3;
	public static final int ACTION_COPYRIGHT = 4;
	private static final String FACEBOOK_URL = "https://www.facebook.com/sampleapp";
	private static final String TWITTER_URL = "https://twitter.com/sampleapp";
	private static final String PINTEREST_URL = "http://pinterest.com/sampleapp/";
	private static final String GOOGLE_PLUS_URL = "https://plus.google.com/100000000000000000000";
	
	private AdView adView=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info); 
		setAds();
	}
	
	/**
	 * The banner is requested once on creation. The listener only makes the view visible after an
	 * ad arrives, so a failed load leaves it as the layout set it.
	 */
	private void setAds() {
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequestBanner = new AdRequest.Builder().build();
	    adView.loadAd(adRequestBanner);
	    adView.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdLoaded(){ 
	    		adView.setVisibility(View.VISIBLE);
	    	}
	
			@Override
			public void onAdFailedToLoad(int errorCode) {
				
			}
		});
	}
	
	/**
	 * Maps the clicked button to a section code. An unknown id still starts ShowInfoActivity, but
	 * with no "info" extra.
	 */
	public void infoClick(View view) {
		Intent intent = new Intent();
		intent.setClass(InfoActivity.this, ShowInfoActivity.class);
		switch (view.getId()) {
			case R.id.ourProject:
				intent.putExtra("info", ACTION_OUR_PROJECT);
				break;
			case R.id.goodPractices:
				intent.putExtra("info", ACTION_GOOD_PRACTICES);
				break;
			case R.id.credits:
				intent.putExtra("info", ACTION_CREDITS);
				break;
			case R.id.copyright:
				intent.putExtra("info", ACTION_COPYRIGHT);
				break;
			default:
				break;
		}
		startActivity(intent);
	}
	
	public void versionClick(View view) {
		VersionDialog dialog = new VersionDialog();
		dialog.show(getSupportFragmentManager(), "Version");
	}
	
	/**
	 * An unmatched id still starts an ACTION_VIEW intent, but with no data set.
	 */
	public void socialClick(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		switch (view.getId()) {
			case R.id.facebook:
				intent.setData(Uri.parse(FACEBOOK_URL));
				break;
			case R.id.twitter:
				intent.setData(Uri.parse(TWITTER_URL));
				break;
			case R.id.pinterest:
				intent.setData(Uri.parse(PINTEREST_URL));
				break;
			case R.id.googlePlus:
				intent.setData(Uri.parse(GOOGLE_PLUS_URL));
				break;
			default:
				break;
		}
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		// The ad is paused before the activity pauses, resumed after it resumes, and destroyed
		// before it is destroyed. The null check covers the case where setAds has not assigned the
		// view.
		if (adView!=null) adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		if (adView!=null) adView.resume();
	}
	
	@Override
	public void onDestroy() {
		if (adView!=null) adView.destroy();
		super.onDestroy();
	}
}
