/*
 * Tests the setales list screen and provides the shared helpers the other setal tests import. The
 * helpers drain Robolectric's main looper, poll until a condition holds, write rows at a fixed
 * position, and find, click and pick from dialog fragments by tag. The list tests fill the
 * database, then drive SetalesActivity's filters, search, row taps and long-press options, waiting
 * for the list to settle before each assertion.
 */
package com.galdario.fungipedia;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.activities.NewSetalActivity;
import com.galdario.fungipedia.activities.SetalActivity;
import com.galdario.fungipedia.activities.SetalesActivity;
import com.galdario.fungipedia.dialogs.SpinnerDialog;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.managers.ImagesManager;
import com.galdario.fungipedia.managers.SetalesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetalesListTest {

	/**
	 * Runs every task queued on the main looper; the helpers call it before reading views or
	 * fragments that posted work.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about 5 s in all, running the looper each round so
	 * posted results are delivered; it never fails by itself, leaving the caller's assertion to
	 * report a timeout.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	/**
	 * Tests read the database back through this after the screens have written to it.
	 */
	static SetalesManager manager() {
		return new SetalesManager(RuntimeEnvironment.getApplication());
	}

	static int insert(String name, int especieId, String especie, String zone, String comments, boolean favorite) {
		Setal s = new Setal();
		s.setName(name);
		s.setEspecieId(especieId);
		s.setEspecieName(especie);
		s.setZone(zone);
		s.setComments(comments);
		s.setFavorite(favorite);
		// Every inserted setal gets position 43.25, -2.92, which the setal tests assert on.
		s.setLatitude(43.25);
		s.setLongitude(-2.92);
		// insertSetal's result is narrowed to int, the form the tests pass as the "setalId" extra.
		return (int) manager().insertSetal(s);
	}

	static Fragment dialog(FragmentActivity activity, String tag) {
		// DialogFragment.show commits a transaction that runs on the main looper, so without
		// idle() findFragmentByTag could return null.
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static void click(Fragment dialog, int id) {
		// idle() after the click lets the dialog's effects finish before the caller checks them.
		dialog.getView().findViewById(id).performClick();
		idle();
	}

	/** Taps the row of a list dialog (ListDialog, ContextMenuDialog) showing the text. */
	static DialogListItem pick(Fragment dialog, String text) {
		ListView list = dialog.getView().findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DialogListItem item = (DialogListItem) list.getAdapter().getItem(i);
			if (item.getText().equals(text)) {
				// The row view is passed as null, while position and id are both i.
				list.performItemClick(null, i, i);
				idle();
				return item;
			}
		}
		throw new AssertionError("no row " + text + " in " + dialog.getTag());
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// Every adapter item is expected to be a Setal, and the names keep the adapter's order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Setal) list.getAdapter().getItem(i)).getName());
		return names;
	}

	static void expectRows(ListView list, String... names) throws InterruptedException {
		List<String> expected = Arrays.asList(names);
		// Waits for the list to match and then asserts, so a timeout reports the expected rows
		// against the actual ones.
		waitUntil(() -> rows(list).equals(expected));
		assertEquals(expected, rows(list));
	}

	private static TextView search(SetalesActivity activity) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// The search box sits in the action view of the toolbar's first menu item.
		return MenuItemCompat.getActionView(toolbar.getMenu().getItem(0)).findViewById(R.id.textSearch);
	}

	@Test
	public void listFiltersSearchesOpensAndStartsNew() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().setalesClick(null);
		Intent toList = shadowOf(main.get()).getNextStartedActivity();
		main.pause();

		// Built before any insert, this instance shows the empty-list view; a second instance is
		// built after inserting, from the same intent MainActivity sent.
		SetalesActivity empty = Robolectric.buildActivity(SetalesActivity.class, toList).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyList).getVisibility());
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.setalesData).getVisibility());

		int haya = insert("Haya", 1, "Boletus edulis", "Robledal", "", true);
		insert("Pino", 3, "Amanita muscaria", "Pinar", "junto al arroyo", false);
		insert("Rara", 0, "Seta rara", "Pinar", "", false);

		SetalesActivity activity = Robolectric.buildActivity(SetalesActivity.class, toList).setup().get();
		ListView list = activity.findViewById(R.id.list);
		expectRows(list, "Haya", "Pino", "Rara");
		// Row 1 is Pino: its zone gets the "Zona: " prefix while its comments are shown bare.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Zona: Pinar", ((TextView) row.findViewById(R.id.zone)).getText().toString());
		assertEquals("junto al arroyo", ((TextView) row.findViewById(R.id.comments)).getText().toString());

		activity.favoritesClick(null);
		expectRows(list, "Haya");
		activity.zonesClick(null);
		// a long press renames the zone and is not also taken as a pick
		ListView zones = dialog(activity, "list").getView().findViewById(R.id.list);
		assertTrue(zones.getOnItemLongClickListener().onItemLongClick(zones, null, 0, 0));
		assertEquals("2", pick(dialog(activity, "list"), "Pinar").getValue());
		// The three setales hold two distinct zones, and a zone spinner built now is expected to
		// list 2 rows.
		SpinnerDialog.newInstance(SpinnerDialog.LIST_ZONES).show(activity.getSupportFragmentManager(), "spinner");
		assertEquals(2, ((ListView) dialog(activity, "spinner").getView().findViewById(R.id.list)).getAdapter().getCount());
		// Picking Pinar filtered the list down to the two setales in that zone.
		expectRows(list, "Pino", "Rara");
		activity.especiesClick(null);
		pick(dialog(activity, "list"), "Boletus edulis");
		expectRows(list, "Haya");

		activity.allClick(null);
		TextView search = search(activity);
		// Two letters still leave all three rows, even Rara, none of whose fields holds "ro";
		// three letters narrow the list to Haya.
		search.setText("ro");
		expectRows(list, "Haya", "Pino", "Rara");
		search.setText("rob");
		expectRows(list, "Haya");
		search.setText("xyz");
		expectRows(list);
		// A search with no match shows the noData view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());

		activity.allClick(null);
		expectRows(list, "Haya", "Pino", "Rara");
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetalActivity.class.getName(), open.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check.
		assertEquals(haya, open.getIntExtra("setalId", -1));

		activity.findViewById(R.id.newSetal).performClick();
		assertEquals(NewSetalActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressDeletesASetalAndMovesAnUncataloguedSpecies() throws Exception {
		int haya = insert("Haya", 1, "Boletus edulis", "Robledal", "", false);
		int rara1 = insert("Rara 1", 0, "Seta rara", "Pinar", "", false);
		int rara2 = insert("Rara 2", 0, "Seta rara", "Robledal", "", false);
		int otra = insert("Z otra", 0, "Seta otra", "Pinar", "", false);
		// A photo in Haya's folder shows that deleting the setal also removes its folder.
		File photo = ImagesManager.createNewSetalPicture(haya);

		SetalesActivity activity = Robolectric.buildActivity(SetalesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		expectRows(list, "Haya", "Rara 1", "Rara 2", "Z otra");

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Fragment options = dialog(activity, "setal_options");
		// For Haya, whose species id is 1, the options dialog has a single row, the delete option.
		assertEquals(1, ((ListView) options.getView().findViewById(R.id.list)).getAdapter().getCount());
		pick(options, activity.getString(R.string.setal_delete_option));
		click(dialog(activity, "confirm"), R.id.accept);
		expectRows(list, "Rara 1", "Rara 2", "Z otra");
		// A deleted setal is read back as a Setal with a null id.
		assertNull(manager().getSetal(haya).getId());
		assertFalse(photo.getParentFile().exists());

		// Row 0 is now Rara 1, with species id 0, whose options include moving the uncatalogued
		// species; the move is confirmed, then the target is picked from the species list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		pick(dialog(activity, "setal_options"), activity.getString(R.string.setales_move_especie_option));
		click(dialog(activity, "confirm"), R.id.accept);
		pick(dialog(activity, "list"), "Amanita caesarea");
		// Waits for the list refresh until row 1, Rara 2, shows the new species name.
		waitUntil(() -> list.getCount() > 1 && "Amanita caesarea".equals(((Setal) list.getAdapter().getItem(1)).getEspecieName()));
		// Both setales named "Seta rara" move to Amanita caesarea, id 4, though only Rara 1 was
		// pressed; "Seta otra" keeps id 0 and is the one uncatalogued species left.
		for (int id : new int[] {rara1, rara2}) {
			Setal moved = manager().getSetal(id);
			assertEquals("Amanita caesarea", moved.getEspecieName());
			assertEquals(4, (int) moved.getEspecieId());
		}
		assertEquals(0, (int) manager().getSetal(otra).getEspecieId());
		assertEquals(1, manager().getUncatalogedEspecies().size());
	}
}
