/*
 * Robolectric tests of local backups of the setales database and photos. Setales and photos are
 * seeded through SetalesManager and ImagesManager, then the main screen's backup dialog,
 * LocalBackupsActivity and their tagged dialogs are driven by clicks. Backup and install finish
 * off the main thread, so waitFor polls a dialog's message while idling the main looper. The tests
 * then inspect the zip files in the backup folder, the restored setales and photos, and the
 * temporary restore folder.
 */
package com.galdario.fungipedia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.activities.LocalBackupsActivity;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.entities.BackupFile;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.managers.ImagesManager;
import com.galdario.fungipedia.managers.SetalesManager;
import com.galdario.fungipedia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

	/**
	 * The tests and the activities share this application context, so the setales inserted here
	 * are the ones the backup archives.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final SetalesManager manager = new SetalesManager(context);

	/**
	 * Checks up to 200 times, with a 50 ms sleep and a main-looper idle between checks, about 10 s
	 * in all. It then asserts once more, so a success on the last wait still passes.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("condition not met in 10 s", condition.call());
	}

	static DialogFragment dialog(FragmentActivity activity, String tag) {
		// Idles first so pending fragment transactions are committed. It returns null when no
		// fragment has the tag, which the no-setales test relies on.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static void click(DialogFragment dialog, int id) {
		dialog.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(DialogFragment dialog) {
		return ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString();
	}

	/**
	 * A fresh row is built from the adapter rather than taken from the screen, so clicks on its
	 * buttons run the listeners the adapter attaches.
	 */
	static View row(android.app.Activity activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * names and contents pair up by index, so contents needs at least as many arrays as names;
	 * parent folders are created first.
	 */
	static File zip(File file, String[] names, byte[]... contents) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < names.length; i++) {
				out.putNextEntry(new ZipEntry(names[i]));
				out.write(contents[i]);
				out.closeEntry();
			}
		}
		return file;
	}

	private int setal(String name) {
		Setal setal = new Setal();
		setal.setName(name);
		setal.setEspecieName("Boletus edulis");
		setal.setEspecieId(1);
		setal.setZone("Urbasa");
		setal.setLatitude(42.8);
		setal.setLongitude(-2.1);
		setal.setComments("");
		setal.setFavorite(false);
		// Returns the new row id narrowed to int.
		return (int) manager.insertSetal(setal);
	}

	private File photo(int setalId, String content) throws Exception {
		// ImagesManager chooses the file and its name for the setal; only the content is set here.
		File file = ImagesManager.createNewSetalPicture(setalId);
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (Setal s : manager.getSetales()) names.add(s.getName());
		return names;
	}

	static MainActivity startMain() throws Exception {
		// paused: its 6 s start timer (job 1's) is cancelled, so it does not fire into a later test
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
		main.backupClick(null);
		return main;
	}

	@Test
	public void newBackupZipsDatabaseAndEveryPhoto() throws Exception {
		int first = setal("Pinar");
		// On a fresh database the two setales get ids 1 and 2. The expected entry paths below use
		// these ids as the zero-padded folders 0001 and 0002.
		int second = setal("Hayedo");
		File a = photo(first, "a");
		File b = photo(second, "b");
		File c = photo(second, "c");
		MainActivity main = startMain();
		click(dialog(main, "backup"), R.id.newBackup);
		final DialogFragment progress = dialog(main, "new_backup");
		assertNotNull(progress);
		// Completion is seen only through the progress dialog's message.
		waitFor(() -> message(progress).equals(context.getString(R.string.backup_completed)));

		File[] zips = new File(Utils.getBackupPath(context)).listFiles();
		assertEquals(1, zips.length);
		// Exactly one archive is written, named backup_ followed by digits.
		assertTrue(zips[0].getName().matches("backup_\\d+\\.zip"));
		try (ZipFile zip = new ZipFile(zips[0])) {
			List<String> entries = new ArrayList<>();
			for (ZipEntry e : Collections.list(zip.entries())) entries.add(e.getName());
			Collections.sort(entries);
			List<String> expected = new ArrayList<>(Arrays.asList("setales.db",
					"setales/0001/" + a.getName(), "setales/0002/" + b.getName(), "setales/0002/" + c.getName()));
			// Both lists are sorted, so the order of entries inside the archive does not matter.
			Collections.sort(expected);
			assertEquals(expected, entries);
			// Checks that a photo is stored byte for byte and that the database entry is not
			// empty.
			assertEquals("c", new String(readAll(zip, "setales/0002/" + c.getName())));
			assertTrue(readAll(zip, "setales.db").length > 0);
		}
	}

	@Test
	public void newBackupWithoutSetalesWarnsAndWritesNothing() throws Exception {
		MainActivity main = startMain();
		click(dialog(main, "backup"), R.id.newBackup);
		// With no setales the progress dialog is never shown, and a warning tagged no_setales
		// appears instead.
		assertNull(dialog(main, "new_backup"));
		DialogFragment warning = dialog(main, "no_setales");
		assertEquals(context.getString(R.string.no_new_backup), message(warning));
		File[] files = new File(Utils.getBackupPath(context)).listFiles();
		// listFiles returns null when the backup folder was never created, which also counts as
		// nothing written.
		assertTrue(files == null || files.length == 0);
	}

	private static byte[] readAll(ZipFile zip, String name) throws Exception {
		return zip.getInputStream(zip.getEntry(name)).readAllBytes();
	}

	@Test
	public void listsNewestFirstOnlyBackupsHoldingTheDatabaseAndDeletesAfterConfirming() throws Exception {
		File backups = new File(Utils.getBackupPath(context));
		byte[] db = "db".getBytes();
		File older = zip(new File(backups, "backup_1000.zip"), new String[] {"setales.db"}, db);
		File newer = zip(new File(backups, "backup_2000.zip"), new String[] {"setales.db"}, db);
		// This archive is the newest but has no setales.db, and the notes file below is not a zip
		// at all; neither may be listed.
		File noDb = zip(new File(backups, "backup_3000.zip"), new String[] {"setales/0001/x.jpg"}, db);
		Files.write(new File(backups, "notes_4000.zip").toPath(), "not a zip".getBytes());
		// Modification times set the order, newest first: 2000000 comes before 1000000, and the
		// excluded 3000000 must not take first place.
		older.setLastModified(1000000);
		newer.setLastModified(2000000);
		noDb.setLastModified(3000000);

		MainActivity main = startMain();
		click(dialog(main, "backup"), R.id.localBackups);
		// The click only starts the activity, which is then built separately for inspection.
		assertEquals(LocalBackupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		LocalBackupsActivity activity = Robolectric.buildActivity(LocalBackupsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(newer.getAbsolutePath(), ((BackupFile) list.getAdapter().getItem(0)).getPath());
		assertEquals(older.getAbsolutePath(), ((BackupFile) list.getAdapter().getItem(1)).getPath());

		row(activity, 0).findViewById(R.id.delete).performClick();
		DialogFragment confirm = dialog(activity, "confirmation");
		// Cancelling the confirmation leaves the file. Accepting deletes only the selected row's
		// archive and drops it from the list.
		click(confirm, R.id.cancel);
		assertTrue(newer.exists());
		row(activity, 0).findViewById(R.id.delete).performClick();
		click(dialog(activity, "confirmation"), R.id.accept);
		assertFalse(newer.exists());
		assertTrue(older.exists() && noDb.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(older.getAbsolutePath(), ((BackupFile) list.getAdapter().getItem(0)).getPath());
	}

	/**
	 * Installs the first listed backup by pressing its install button and accepting
	 * confirm_install. It then waits until the install dialog no longer shows the in-progress text
	 * and returns that dialog so the caller can read the outcome.
	 */
	private DialogFragment install(File backup) throws Exception {
		LocalBackupsActivity activity = Robolectric.buildActivity(LocalBackupsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		row(activity, 0).findViewById(R.id.install).performClick();
		click(dialog(activity, "confirm_install"), R.id.accept);
		final DialogFragment installing = dialog(activity, "install");
		assertNotNull(installing);
		waitFor(() -> !message(installing).equals(context.getString(R.string.backup_install)));
		return installing;
	}

	@Test
	public void installRestoresDatabaseAndPhotosAfterConfirming() throws Exception {
		int saved = setal("Copia");
		// The database is copied while it holds Copia, then Copia is deleted and Actual is added,
		// so the backup and the live database hold different setales.
		byte[] db = Files.readAllBytes(context.getDatabasePath("setales.db").toPath());
		manager.deleteSetal(saved);
		File current = photo(setal("Actual"), "actual");
		// The backup pairs that database with one photo for setal 1.
		File backup = zip(new File(Utils.getBackupPath(context), "backup_1000.zip"),
				new String[] {"setales.db", "setales/0001/SETAL_1.jpg"}, db, "copia".getBytes());

		DialogFragment installing = install(backup);
		assertEquals(context.getString(R.string.backup_installed), message(installing));
		assertEquals(Collections.singletonList("Copia"), names());
		// After install the only setal is Copia, and its gallery is the one restored photo under
		// the setales folder.
		assertEquals(Collections.singletonList(Utils.getSetalesPath(context) + "/0001/SETAL_1.jpg"), ImagesManager.getSetalGallery(1));
		// The photo of the replaced setal is removed and the temporary restore folder is deleted,
		// while the backup archive itself is kept.
		assertFalse(current.exists());
		assertFalse(new File(Utils.getRestoreDir(context)).exists());
		assertTrue(backup.exists());
	}

	@Test
	public void installGoesOnWhenTheScreenTurns() throws Exception {
		int saved = setal("Copia");
		byte[] db = Files.readAllBytes(context.getDatabasePath("setales.db").toPath());
		manager.deleteSetal(saved);
		setal("Actual");
		zip(new File(Utils.getBackupPath(context), "backup_1000.zip"), new String[] {"setales.db"}, db);
		ActivityController<LocalBackupsActivity> controller = Robolectric.buildActivity(LocalBackupsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		row(controller.get(), 0).findViewById(R.id.install).performClick();
		CountDownLatch hold = new CountDownLatch(1);
		// The blocker holds the serial executor, so work the accept click queues there waits until
		// the activity has been recreated. The install dialog is then looked up on the new
		// instance.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		click(dialog(controller.get(), "confirm_install"), R.id.accept);
		controller.recreate();
		hold.countDown();
		final DialogFragment installing = dialog(controller.get(), "install");
		waitFor(() -> message(installing).equals(context.getString(R.string.backup_installed)));
		assertEquals(Collections.singletonList("Copia"), names());
	}

	@Test
	public void installRefusesEntryLeavingTheRestoreFolderAndKeepsCurrentSetales() throws Exception {
		File current = photo(setal("Actual"), "actual");
		// The "../x" entry would land beside the restore folder rather than inside it, and the
		// install is expected to end with the error message.
		File backup = zip(new File(Utils.getBackupPath(context), "backup_1000.zip"),
				new String[] {"setales.db", "setales/0001/SETAL_1.jpg", "../x"}, "db".getBytes(), "copia".getBytes(), "x".getBytes());

		DialogFragment installing = install(backup);
		assertEquals(context.getString(R.string.backup_install_error), message(installing));
		// On that error the current setal and its photo are left as they were, nothing is written
		// next to the restore folder, and the restore folder itself is removed.
		assertEquals(Collections.singletonList("Actual"), names());
		assertArrayEquals("actual".getBytes(), Files.readAllBytes(current.toPath()));
		assertFalse(new File(new File(Utils.getRestoreDir(context)).getParentFile(), "x").exists());
		assertFalse(new File(Utils.getRestoreDir(context)).exists());
	}
}
