/*
 * Robolectric tests drive the main screen's gallery update against a local image server loaded
 * from an images XML file. They check which dialog appears at each step and what lands in external
 * storage. Every update dialog uses the fragment tag "Update", so dialog looks up that one tag and
 * asserts the class to tell the steps apart. start launches the server and the activity, and
 * network sets the simulated connection. flush, from MainActivityTest, waits for the serial
 * AsyncTask executor and then drains the main looper. To halt background work at a chosen point, a
 * test queues a task blocked on a latch on that serial executor and releases it later.
 */
package com.galdario.fungipedia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.dialogs.CancelDialog;
import com.galdario.fungipedia.dialogs.ConfirmDialog;
import com.galdario.fungipedia.dialogs.DownloadDialog;
import com.galdario.fungipedia.dialogs.ErrorDialog;
import com.galdario.fungipedia.dialogs.FinishDialog;
import com.galdario.fungipedia.dialogs.NoConnectionDialog;
import com.galdario.fungipedia.dialogs.UpdateDialog;
import com.galdario.fungipedia.managers.DownloadManager;
import com.galdario.fungipedia.managers.ImagesManager;

import imageserver.ImageServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static com.galdario.fungipedia.MainActivityTest.flush;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryUpdateTest {

	private boolean serving;

	@After
	public void stopServer() {
		if (serving) ImageServer.stop();
	}

	/**
	 * Kept so turnWhileWorking can recreate the same activity, and so the rotation test can pause
	 * the last instance at the end.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Starts the server, then the activity, flushes the start work, and only then sets the network
	 * type on the instance the caller gets back.
	 */
	private MainActivity start(File imagesXml, int networkType) throws Exception {
		ImageServer.start(imagesXml);
		serving = true;
		// leaving and coming back runs the start work without the 6 s wait
		controller = Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
		// Waits until the start work queued on the serial executor has finished and its results
		// have reached the main looper.
		flush();
		return network(controller.get(), networkType);
	}

	private static MainActivity network(MainActivity a, int networkType) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type installs no active network at all. Any other value installs a connected
		// NetworkInfo of that type, such as TYPE_WIFI or TYPE_MOBILE. The tests below show the
		// flow choosing between a no-connection notice, a confirmation and a direct download by
		// this value.
		shadowOf(cm).setActiveNetworkInfo(networkType < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
		return a;
	}

	private static DialogFragment dialog(MainActivity a, Class<?> type) {
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Update");
		// When the step is not the one expected, the assertion message prints the fragment found,
		// or "null".
		assertTrue(String.valueOf(d), type.isInstance(d));
		return d;
	}

	private static void click(MainActivity a, Class<?> type, int button) throws Exception {
		dialog(a, type).getView().findViewById(button).performClick();
		// Idling the main looper lets the fragment transactions posted by the click commit before
		// the next lookup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void offer(MainActivity a) throws Exception {
		a.findViewById(R.id.newGaleries).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The check behind the button runs as background work, so flush must finish it before the
		// UpdateDialog can be found.
		flush();
		dialog(a, UpdateDialog.class);
	}

	@Test
	public void updateDownloadsEveryImageWithThumbnailsAndHidesButton() throws Exception {
		MainActivity a = start(new File("src/main/assets/images.xml"), ConnectivityManager.TYPE_WIFI);
		assertEquals(View.VISIBLE, a.findViewById(R.id.newGaleries).getVisibility());
		offer(a);
		// Expected size text: 24 * 216 / 1000.0 = 5.184, printed with one decimal as "5.2 Mb" in a
		// locale with a dot. Formatting with the default locale keeps the decimal mark in step
		// with that locale.
		String size = String.format(Locale.getDefault(), "%.1f Mb", 24 * 216 / 1000.0);
		assertEquals(a.getString(R.string.images_update1, 24, size),
				((TextView) dialog(a, UpdateDialog.class).getView().findViewById(R.id.message)).getText().toString());
		click(a, UpdateDialog.class, R.id.download);
		// On Wi-Fi the download starts at once with no confirm step; flush then runs it through to
		// the FinishDialog.
		dialog(a, DownloadDialog.class);
		flush();
		click(a, FinishDialog.class, R.id.accept);

		assertEquals(View.GONE, a.findViewById(R.id.newGaleries).getVisibility());
		assertFalse(DownloadManager.newImagesAvailable(a));
		// An empty result from checkImages over the full list means no listed image is missing any
		// more.
		assertTrue(ImagesManager.checkImages(DownloadManager.getImagesList(a)).isEmpty());
		// The download also writes a gallery thumbnail, checked here as a non-empty file.
		assertTrue(new File(a.getExternalFilesDir(null), "galerias/0008/thumbnail.jpg").length() > 0);
		assertEquals(2, ImagesManager.getEspecieGallery(8).length);
	}

	/** Recreates the screen, as turning it does, while the queued background work waits. */
	private MainActivity turnWhileWorking() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		// The blocker holds the serial executor until countDown, so background tasks queued behind
		// it wait while the activity is recreated. The main looper is not idled in between, so the
		// dialogs that follow must be found on the recreated instance.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		controller.recreate();
		hold.countDown();
		// flush is queued behind the released blocker, so it returns only after the held work has
		// run and posted its results.
		flush();
		// recreate yields a new MainActivity, so the controller is read again and the network is
		// reapplied to it.
		return network(controller.get(), ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void checkAndDownloadGoOnWhenTheScreenTurns() throws Exception {
		MainActivity a = start(new File("src/main/assets/images.xml"), ConnectivityManager.TYPE_WIFI);
		// Clicked without idling or flushing, so the check is still pending when the screen is
		// recreated.
		a.findViewById(R.id.newGaleries).performClick();
		a = turnWhileWorking();
		click(a, UpdateDialog.class, R.id.download);
		dialog(a, DownloadDialog.class);
		a = turnWhileWorking();
		click(a, FinishDialog.class, R.id.accept);
		assertFalse(DownloadManager.newImagesAvailable(a));
		assertEquals(View.GONE, a.findViewById(R.id.newGaleries).getVisibility());
		// paused, so the new screen's 6 s start timer does not fire into a later test
		controller.pause();
	}

	@Test
	public void noNetworkMobileConfirmCancelAndFailedImage() throws Exception {
		File xml = File.createTempFile("images", ".xml");
		String all = new String(Files.readAllBytes(new File("src/main/assets/images.xml").toPath()), StandardCharsets.UTF_8);
		// The served list lacks the galerias/0002/01.jpg entry. The final run expects gallery 0001
		// complete, nothing in 0002 and an ErrorDialog.
		Files.write(xml.toPath(), all.replace("<image>galerias/0002/01.jpg</image>", "").getBytes(StandardCharsets.UTF_8));
		// -1 means no active network.
		MainActivity a = start(xml, -1);
		offer(a);
		click(a, UpdateDialog.class, R.id.download);
		// Without a network, the download button leads only to the no-connection notice.
		click(a, NoConnectionDialog.class, R.id.accept);

		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		offer(a);
		click(a, UpdateDialog.class, R.id.download);
		// On a mobile network a confirmation comes first, and cancelling it shows CancelDialog.
		click(a, ConfirmDialog.class, R.id.cancel);
		click(a, CancelDialog.class, R.id.accept);

		// cancelled before its first image: no finish
		offer(a);
		click(a, UpdateDialog.class, R.id.download);
		CountDownLatch hold = new CountDownLatch(1);
		// Blocks the serial executor so the download queued by the confirm click cannot write any
		// image before the cancel click lands.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		click(a, ConfirmDialog.class, R.id.download);
		click(a, DownloadDialog.class, R.id.cancel);
		hold.countDown();
		flush();
		click(a, CancelDialog.class, R.id.accept);
		// The first image of gallery 0001 was never written, so the cancel took effect before any
		// download.
		assertFalse(new File(a.getExternalFilesDir(null), "galerias/0001/01.jpg").exists());

		offer(a);
		click(a, UpdateDialog.class, R.id.download);
		click(a, ConfirmDialog.class, R.id.download);
		// flush runs the download until it fails at the image missing from the served list.
		flush();
		dialog(a, ErrorDialog.class);
		File gallery = new File(a.getExternalFilesDir(null), "galerias");
		assertTrue(new File(gallery, "0001/02.jpg").exists());
		assertTrue(new File(gallery, "0001/thumbnail.jpg").exists());
		assertFalse(new File(gallery, "0002/01.jpg").exists());
		assertFalse(new File(gallery, "0002/02.jpg").exists());
		// After the failure, the update is still on offer and its button stays visible.
		assertTrue(DownloadManager.newImagesAvailable(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.newGaleries).getVisibility());
	}
}
