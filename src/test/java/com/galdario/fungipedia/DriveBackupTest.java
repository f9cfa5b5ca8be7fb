/*
 * Robolectric tests for uploading local backups to Drive and for listing, downloading and trashing
 * Drive backups. Drive items are files in a temporary folder named by a system property. Each item
 * is an <id>.properties file of its metadata, beside a file named by the id that holds its
 * content. The helpers seed items through the Drive API and read the folder back to check what the
 * activities wrote. Local backups are zips built with LocalBackupTest's helpers in the app's
 * backup path.
 */
package com.galdario.fungipedia;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.galdario.fungipedia.activities.DriveBackupsActivity;
import com.galdario.fungipedia.activities.LocalBackupsActivity;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.entities.BackupFile;
import com.galdario.fungipedia.utils.Utils;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static com.galdario.fungipedia.LocalBackupTest.click;
import static com.galdario.fungipedia.LocalBackupTest.dialog;
import static com.galdario.fungipedia.LocalBackupTest.message;
import static com.galdario.fungipedia.LocalBackupTest.row;
import static com.galdario.fungipedia.LocalBackupTest.startMain;
import static com.galdario.fungipedia.LocalBackupTest.waitFor;
import static com.galdario.fungipedia.LocalBackupTest.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

	/**
	 * The MIME type Drive gives to folders; the tests check that created folders carry it.
	 */
	private static final String FOLDER_MIME = "application/vnd.google-apps.folder";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private File drive;

	@Before
	public void setUp() throws Exception {
		// Each test gets an empty folder, so item counts start at zero.
		drive = temp.newFolder("drive");
		System.setProperty("drive.stub.dir", drive.getPath());
	}

	@After
	public void tearDown() {
		// Cleared so one test's folder setting does not carry into tests that run later in the
		// same JVM.
		System.clearProperty("drive.stub.dir");
	}

	/**
	 * Keys each item by its id, which is the file name without .properties; content files are
	 * skipped.
	 */
	private Map<String, Properties> items() throws Exception {
		Map<String, Properties> items = new HashMap<>();
		for (File f : drive.listFiles()) {
			if (!f.getName().endsWith(".properties")) continue;
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(f)) {
				p.load(in);
			}
			items.put(f.getName().replace(".properties", ""), p);
		}
		return items;
	}

	/**
	 * Returns the id of an item with that title, or null if there is none; if two items share a
	 * title, HashMap order decides which is returned.
	 */
	private String idOf(String title) throws Exception {
		for (Map.Entry<String, Properties> e : items().entrySet()) {
			if (title.equals(e.getValue().getProperty("title"))) return e.getKey();
		}
		return null;
	}

	private DriveFolder driveFolder() {
		MetadataChangeSet folder = new MetadataChangeSet.Builder().setTitle(Utils.DRIVE_BACKUP_FOLDER).build();
		return Drive.DriveApi.getRootFolder(null).createFolder(null, folder).await().getDriveFolder();
	}

	/**
	 * Seeds a zip in the folder; a null date leaves out the Drive date custom property, and the
	 * backups list does not show such an item.
	 */
	private void driveBackup(DriveFolder folder, String title, Long date, byte[] content) throws Exception {
		DriveContents contents = Drive.DriveApi.newDriveContents(null).await().getDriveContents();
		try (OutputStream out = contents.getOutputStream()) {
			out.write(content);
		}
		MetadataChangeSet.Builder changes = new MetadataChangeSet.Builder().setTitle(title).setMimeType("application/zip");
		if (date != null) changes.setCustomProperty(new CustomPropertyKey(Utils.DRIVE_DATE_KEY, CustomPropertyKey.PUBLIC), String.valueOf(date));
		folder.createFile(null, changes.build(), contents).await();
	}

	private File localBackup(long date, long modified) throws Exception {
		// Creates backup_<date>.zip holding a single setales.db entry whose bytes are db followed
		// by the date. The file time is set separately, so rows can be ordered by it independently
		// of the name.
		File file = zip(new File(Utils.getBackupPath(context), "backup_" + date + ".zip"), new String[] {"setales.db"}, ("db" + date).getBytes());
		file.setLastModified(modified);
		return file;
	}

	private LocalBackupsActivity localBackups() {
		LocalBackupsActivity activity = Robolectric.buildActivity(LocalBackupsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void upload(LocalBackupsActivity activity, int position) throws Exception {
		View icon = row(activity, position).findViewById(R.id.drive);
		// The Drive icon must be visible on the row before it is clicked.
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void finishUpload(LocalBackupsActivity activity) throws Exception {
		// Waits for the upload dialog to report success, then closes it with its task button.
		final DialogFragment uploading = dialog(activity, "upload");
		waitFor(() -> message(uploading).equals(context.getString(R.string.backup_uploaded)));
		click(uploading, R.id.taskButton);
	}

	@Test
	public void uploadMakesTheFolderAndKeepsTheOriginalDate() throws Exception {
		File local = localBackup(1500, 1000000);
		LocalBackupsActivity activity = localBackups();
		upload(activity, 0);
		finishUpload(activity);

		Map<String, Properties> items = items();
		// One folder plus one backup: the upload created the folder because none existed.
		assertEquals(2, items.size());
		String folderId = idOf("fungipedia");
		assertEquals(FOLDER_MIME, items.get(folderId).getProperty("mimeType"));
		assertEquals("root", items.get(folderId).getProperty("parent"));
		Properties backup = items.get(idOf("backup_1500.zip"));
		assertEquals(folderId, backup.getProperty("parent"));
		assertEquals("application/zip", backup.getProperty("mimeType"));
		// The Drive date is 1500, taken from the file name, while the file's modified time is
		// 1000000, so the upload keeps the backup's own date; the content is copied byte for byte.
		assertEquals("1500", backup.getProperty("custom.0." + Utils.DRIVE_DATE_KEY));
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(drive, idOf("backup_1500.zip")).toPath()));
	}

	@Test
	public void uploadRefusesABackupAlreadyInDriveAndUsesTheFoundFolder() throws Exception {
		DriveFolder folder = driveFolder();
		driveBackup(folder, "backup_1500.zip", 1500L, "db1500".getBytes());
		localBackup(1500, 2000000);
		localBackup(2500, 1000000);
		LocalBackupsActivity activity = localBackups();

		// Row 0 is backup_1500, which comes first because of its later modified time. A Drive file
		// with the same date already exists, so a toast refuses the upload and no dialog opens.
		upload(activity, 0);
		assertEquals(context.getString(R.string.backup_exists_in_drive), ShadowToast.getTextOfLatestToast());
		assertNull(dialog(activity, "upload"));
		assertEquals(2, items().size());

		upload(activity, 1);
		finishUpload(activity);
		Map<String, Properties> items = items();
		assertEquals(3, items.size());
		// The second upload lands in the folder created above, which is found rather than created
		// again, so there are three items.
		assertEquals(folder.getDriveId().getResourceId(), items.get(idOf("backup_2500.zip")).getProperty("parent"));
	}

	/**
	 * Finds a row by backup date so the tests do not depend on list order; getDate is unboxed for
	 * the comparison, and -1 means no row matched.
	 */
	private int position(ListView list, long date) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((BackupFile) list.getAdapter().getItem(i)).getDate() == date) return i;
		}
		return -1;
	}

	@Test
	public void driveBackupsListDownloadAndTrashAfterConfirming() throws Exception {
		DriveFolder folder = driveFolder();
		driveBackup(folder, "backup_1000.zip", 1000L, "zip1000".getBytes());
		driveBackup(folder, "backup_2000.zip", 2000L, "zip2000".getBytes());
		// Has no date property, so the list below shows only the two dated backups.
		driveBackup(folder, "copia_manual.zip", null, "manual".getBytes());

		MainActivity main = startMain();
		click(dialog(main, "backup"), R.id.driveBackups);
		assertEquals(DriveBackupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		final DriveBackupsActivity activity = Robolectric.buildActivity(DriveBackupsActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		ListView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		row(activity, position(list, 1000)).findViewById(R.id.drive).performClick();
		DialogFragment downloading = dialog(activity, "download");
		// The download dialog already reports success when read right after the click.
		assertEquals(context.getString(R.string.backup_downloaded), message(downloading));
		click(downloading, R.id.taskButton);
		assertEquals(context.getString(R.string.backup_downloaded_to_local), ShadowToast.getTextOfLatestToast());
		File local = new File(Utils.getBackupPath(context), "backup_1000.zip");
		assertArrayEquals("zip1000".getBytes(), Files.readAllBytes(local.toPath()));

		// A second download of the same backup is refused because backup_1000.zip now exists
		// locally.
		row(activity, position(list, 1000)).findViewById(R.id.drive).performClick();
		assertNull(dialog(activity, "download"));
		assertEquals(context.getString(R.string.backup_exists_in_local), ShadowToast.getTextOfLatestToast());

		// closed before Drive answers
		row(activity, position(list, 2000)).findViewById(R.id.drive).performClick();
		// Running pending transactions makes the shown dialog findable; running them again after
		// the dismiss removes it.
		activity.getSupportFragmentManager().executePendingTransactions();
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("download")).dismiss();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNull(dialog(activity, "download"));

		String trashedId = idOf("backup_2000.zip");
		row(activity, position(list, 2000)).findViewById(R.id.delete).performClick();
		click(dialog(activity, "confirmation"), R.id.accept);
		shadowOf(Looper.getMainLooper()).idle();
		// Trashing sets the trashed flag on the item and leaves it in the folder; the other backup
		// stays untrashed, and the list drops the row.
		assertEquals("true", items().get(trashedId).getProperty("trashed"));
		assertEquals("false", items().get(idOf("backup_1000.zip")).getProperty("trashed"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(-1, position(list, 2000));
	}

	@Test
	public void driveBackupsMakesTheMissingFolderAndShowsNoBackups() throws Exception {
		final DriveBackupsActivity activity = Robolectric.buildActivity(DriveBackupsActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		// With no folder in Drive, the activity creates one and, finding no backups, shows the
		// empty view instead of the list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
		Properties folder = items().get(idOf("fungipedia"));
		assertEquals(FOLDER_MIME, folder.getProperty("mimeType"));
		assertEquals(1, items().size());
	}
}
