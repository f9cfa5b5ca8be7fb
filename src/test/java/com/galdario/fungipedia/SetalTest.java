/*
 * Exercises SetalActivity's three tabs (data, photos and map) against rows written through
 * SetalesListTest.insert, so every setal starts at 43.25, -2.92. Each test opens the activity on
 * one tab, acts on it and reads both the views and the database. The photo tests report a camera
 * feature, register MediaStoreProvider under the media store authority, and play the camera app by
 * writing a real bitmap into the file the activity names in EXTRA_OUTPUT before replying
 * RESULT_OK. One of them runs the gallery fragment alone in a plain FragmentActivity.
 */
package com.galdario.fungipedia;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.fungipedia.activities.MapActivity;
import com.galdario.fungipedia.activities.SetalActivity;
import com.galdario.fungipedia.fragments.SetalGaleryFragment;
import com.galdario.fungipedia.managers.ImagesManager;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.galdario.fungipedia.SetalesListTest.click;
import static com.galdario.fungipedia.SetalesListTest.dialog;
import static com.galdario.fungipedia.SetalesListTest.idle;
import static com.galdario.fungipedia.SetalesListTest.insert;
import static com.galdario.fungipedia.SetalesListTest.manager;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetalTest {

	private static ActivityController<SetalActivity> open(int id, int tab) {
		// idle() runs the tasks the tab selection posts, so the chosen page's views can be found
		// by the caller.
		ActivityController<SetalActivity> controller = Robolectric.buildActivity(SetalActivity.class, new Intent().putExtra("setalId", id)).setup();
		((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(tab).select();
		idle();
		return controller;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Takes a photo: the camera app writes a bitmap of the given size into EXTRA_OUTPUT. */
	private static File takePhoto(Activity activity, int width, int height, Bitmap.CompressFormat format) throws Exception {
		activity.findViewById(R.id.addPhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The activity decides where the photo goes; the test reads that path back from the
		// EXTRA_OUTPUT Uri and only fills the file.
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 90 matters only for JPEG, since PNG ignores it; the bitmap's pixel size is
			// what the tests check once the activity has processed the photo.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		}
		// The camera reply carries no data; the activity works from the file it named.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		return file;
	}

	@Test
	public void tabsShowTheDataAndTheFavouriteIsSaved() {
		int id = insert("Haya", 1, "Boletus edulis", "Robledal", "Bajo las hayas", false);
		SetalActivity activity = open(id, 0).get();
		TabLayout tabs = activity.findViewById(R.id.tab_layout);
		// Three tabs, the second titled "Fotos"; the data labels prefix each value with its field
		// name, as in "Especie: Boletus edulis".
		assertEquals(3, tabs.getTabCount());
		assertEquals("Fotos", tabs.getTabAt(1).getText().toString());
		assertEquals("Haya", activity.getSupportActionBar().getSubtitle());
		assertEquals("Especie: Boletus edulis", text(activity, R.id.especie));
		assertEquals("Zona: Robledal", text(activity, R.id.zone));
		assertEquals("Comentarios: Bajo las hayas", text(activity, R.id.comments));

		// Menu item 1 flips the favourite flag in the database on each click and sets RESULT_OK.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(manager().getSetal(id).isFavorite());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		shadowOf(activity).clickMenuItem(1);
		assertFalse(manager().getSetal(id).isFavorite());
	}

	/** The device's media store, asked by Intent about a file:// EXTRA_OUTPUT: it keeps the file's own Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Whatever method is asked for, the path argument comes back as a file Uri under
		 * EXTRA_STREAM, so the caller ends up with the same file it passed in.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The remaining provider methods are inert: queries give null and writes change nothing.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photosAreTakenIntoTheSetalFolderShrunkSelectedAndDeleted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		int id = insert("Haya", 1, "Boletus edulis", "Robledal", "", false);
		SetalActivity activity = open(id, 1).get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noImages).getVisibility());

		// Both sizes are 4:3, and both 1600×1200 and 3200×2400 end up as 800×600 on disk, halved
		// and quartered respectively.
		File first = takePhoto(activity, 1600, 1200, Bitmap.CompressFormat.JPEG);
		File second = takePhoto(activity, 3200, 2400, Bitmap.CompressFormat.PNG);
		// Photos live under the app's external files dir in setales/ plus the id padded to four
		// digits, so id 7 gives setales/0007.
		File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), String.format("setales/%04d", id));
		assertEquals(folder, first.getParentFile());
		for (File photo : new File[] {first, second}) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// inJustDecodeBounds reads only the header, so outWidth and outHeight come back
			// without loading any pixels.
			BitmapFactory.decodeFile(photo.getPath(), bounds);
			assertEquals(800, bounds.outWidth);
			assertEquals(600, bounds.outHeight);
		}
		LinearLayout strip = activity.findViewById(R.id.gallery_items);
		assertEquals(2, strip.getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.noImages).getVisibility());
		// Adding photos also sets RESULT_OK on SetalActivity.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Each strip view's tag holds its file path; clicking the second view selects it for
		// deletion.
		String picked = (String) strip.getChildAt(1).getTag();
		strip.getChildAt(1).performClick();
		activity.findViewById(R.id.deletePhoto).performClick();
		click(dialog(activity, "confirm"), R.id.accept);
		assertFalse(new File(picked).exists());
		// Only the selected file is removed, so one photo remains both on disk and in the strip.
		assertEquals(1, ImagesManager.getSetalGallery(id).size());
		assertEquals(1, strip.getChildCount());

		// With no further pick, the delete button acts on the remaining photo, which leaves the
		// folder empty, shows the empty hint and disables the button.
		activity.findViewById(R.id.deletePhoto).performClick();
		click(dialog(activity, "confirm"), R.id.accept);
		assertArrayEquals(new String[0], folder.list());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noImages).getVisibility());
		assertFalse(activity.findViewById(R.id.deletePhoto).isEnabled());
	}

	@Test
	public void galleryInAHostThatDoesNotListenStillTakesAndDeletesPhotos() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		int id = insert("Haya", 1, "Boletus edulis", "Robledal", "", false);
		// A bare FragmentActivity hosts the gallery, so taking and deleting a photo must work
		// through the fragment alone.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Bundle arguments = new Bundle();
		arguments.putInt(SetalGaleryFragment.PARAMETER_SETAL_ID, id);
		SetalGaleryFragment gallery = new SetalGaleryFragment();
		gallery.setArguments(arguments);
		// commitNow attaches the fragment synchronously, so its views exist before takePhoto looks
		// them up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();

		takePhoto(host, 800, 600, Bitmap.CompressFormat.JPEG);
		assertEquals(1, ImagesManager.getSetalGallery(id).size());
		// No photo is picked first, yet the only photo is still deleted.
		host.findViewById(R.id.deletePhoto).performClick();
		click(dialog(host, "confirm"), R.id.accept);
		assertEquals(0, ImagesManager.getSetalGallery(id).size());
	}

	@Test
	public void mapTabShowsThePositionAndSavesANewCaptureAfterConfirming() {
		int id = insert("Haya", 1, "Boletus edulis", "Robledal", "", false);
		ActivityController<SetalActivity> controller = open(id, 2);
		SetalActivity activity = controller.get();
		// The stored -2.92 reads 2º 55' 12.00 W: 0.92 × 60 = 55.2 gives 55', then 0.2 × 60 = 12.00
		// seconds, and the negative sign becomes W.
		assertEquals("43º 15' 0.00 N", text(activity, R.id.latitude));
		assertEquals("2º 55' 12.00 W", text(activity, R.id.longitude));
		MapView map = activity.findViewById(R.id.map);
		assertEquals(43.25, map.getMap().getCameraPosition().target.latitude, 1e-9);
		assertEquals(-2.92, map.getMap().getCameraPosition().target.longitude, 1e-9);

		activity.findViewById(R.id.newCapture).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), capture.intent.getComponent().getClassName());
		assertEquals(1, capture.intent.getIntExtra("mode", 0));
		// The reply arrives while the activity is paused, as when MapActivity covers it; the
		// stored position only changes once the confirm dialog is accepted.
		controller.pause();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
				new Intent().putExtra("latitude", 43.5).putExtra("longitude", -3.5));
		controller.resume();
		assertEquals(43.25, manager().getSetal(id).getLatitude(), 1e-9);
		click(dialog(activity, "confirm"), R.id.accept);

		assertEquals(43.5, manager().getSetal(id).getLatitude(), 1e-9);
		assertEquals(-3.5, manager().getSetal(id).getLongitude(), 1e-9);
		// The label and the map camera follow the new capture, with 43.5 reading 43º 30' 0.00 N.
		assertEquals("43º 30' 0.00 N", text(activity, R.id.latitude));
		assertEquals(-3.5, map.getMap().getCameraPosition().target.longitude, 1e-9);
	}
}
