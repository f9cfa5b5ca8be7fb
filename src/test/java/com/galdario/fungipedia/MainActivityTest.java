/*
 * Robolectric tests of the main screen's start: the loading dialog, the first-launch help that
 * appears only once, and the new-galleries button that follows which listed images exist in
 * external storage. The file also holds flush, used by other tests, which waits for every task on
 * AsyncTask's serial executor and then drains the main looper.
 */
package com.galdario.fungipedia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.dialogs.CustomProgressDialog;
import com.galdario.fungipedia.dialogs.FirstLaunchDialog;
import com.galdario.fungipedia.managers.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static void flush() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in submission order, so this countDown runs only after
		// everything queued earlier. Up to 30 s are allowed, after which results posted to the
		// main looper are delivered.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsLoadingThenFirstLaunchOnceAndNewGalleries() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fm = c.get().getSupportFragmentManager();
		// Straight after setup the loading dialog is shown and the new-galleries button is hidden.
		assertTrue(fm.findFragmentByTag("progress") instanceof CustomProgressDialog);
		assertEquals(View.GONE, c.get().findViewById(R.id.newGaleries).getVisibility());

		// The start work waits on a real 6 s timer, so the test sleeps and then polls up to 100
		// times, 50 ms apart, for the Help dialog.
		Thread.sleep(6000);
		for (int i = 0; i < 100 && fm.findFragmentByTag("Help") == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		flush();
		assertNull(fm.findFragmentByTag("progress"));
		// After the timed start, the loading dialog is gone, the first-launch help is shown and
		// the button is visible.
		assertTrue(fm.findFragmentByTag("Help") instanceof FirstLaunchDialog);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.newGaleries).getVisibility());
		c.pause();

		// second start: the user leaves and comes back, which runs the start work at once
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, launcher).setup().pause().resume();
		flush();
		// On the second start neither the help nor the loading dialog appears.
		assertNull(again.get().getSupportFragmentManager().findFragmentByTag("Help"));
		assertNull(again.get().getSupportFragmentManager().findFragmentByTag("progress"));
	}

	@Test
	public void newGalleriesButtonFollowsMissingImages() throws Exception {
		File sd = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// An empty file is created for every listed image and the update is marked complete, so no
		// image counts as missing.
		for (String name : DownloadManager.getImagesList(RuntimeEnvironment.getApplication())) {
			File f = new File(sd, name);
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		DownloadManager.completeUpdate(RuntimeEnvironment.getApplication());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
		flush();
		assertEquals(View.GONE, a.findViewById(R.id.newGaleries).getVisibility());

		// Deleting one listed file is enough for the button and newImagesAvailable to report new
		// images again.
		assertTrue(new File(sd, "confusiones/boletus_edulis.jpg").delete());
		a = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
		flush();
		assertEquals(View.VISIBLE, a.findViewById(R.id.newGaleries).getVisibility());
		assertTrue(DownloadManager.newImagesAvailable(a));
	}
}
