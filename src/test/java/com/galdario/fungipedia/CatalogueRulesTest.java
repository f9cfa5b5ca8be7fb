/*
 * Robolectric tests of catalogue rules that need data prepared beneath the UI. Extra rows are
 * written straight into the fungipedia.db file, favourites and access dates are saved through
 * EspeciesManager, and an older schema version is forced before a restore. The tests check the
 * recents cap and order, that search within favourites stays within them, and what restoreDatabase
 * keeps.
 */
package com.galdario.fungipedia;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.galdario.fungipedia.activities.CatalogActivity;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.helpers.FungipediaDBHelper;
import com.galdario.fungipedia.managers.ConfusionsManager;
import com.galdario.fungipedia.managers.EspeciesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.galdario.fungipedia.CatalogTest.names;
import static com.galdario.fungipedia.MainActivityTest.flush;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final EspeciesManager manager = new EspeciesManager(app);

	/**
	 * Opens the database file directly so rows and the version can be changed outside the
	 * managers; callers close it before the managers read again.
	 */
	private SQLiteDatabase catalogue() {
		return SQLiteDatabase.openDatabase(app.getDatabasePath("fungipedia.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private void save(int id, boolean favourite, Date accessDate) {
		Especie e = manager.getEspecie(id);
		e.setFavorite(favourite);
		e.setAccessDate(accessDate);
		manager.saveEspecie(e);
	}

	/**
	 * Parsed in the default time zone, with second precision.
	 */
	private static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	@Test
	public void recentsAreTheTenLastOpenedNewestFirst() throws Exception {
		SQLiteDatabase db = catalogue();
		// Ids 9 to 12 join the eight bundled species, so twelve species get access dates, two more
		// than the recents list holds.
		for (int id = 9; id <= 12; id++) {
			ContentValues row = new ContentValues();
			row.put("id", id);
			row.put("nombre_cientifico", "Especie " + id);
			row.put("comestibilidad", "sin-valor");
			row.put("favorita", 0);
			db.insert("especies", null, row);
		}
		db.close();
		// The day of the month is id × 5 mod 13 + 1, which gives each id a distinct day from 2 to
		// 13. For example, id 5 gets 25 mod 13 + 1 = 13, the newest, while ids 8 and 3 get days 2
		// and 3, the two that fall outside the ten.
		for (int id = 1; id <= 12; id++) save(id, false, date(String.format("2024-01-%02d 09:00:00", id * 5 % 13 + 1)));

		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		catalog.recentsClick(null);
		flush();
		ListView list = catalog.findViewById(R.id.list);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) ids.add(((Especie) list.getItemAtPosition(i)).getId());
		assertEquals("[5, 10, 2, 7, 12, 4, 9, 1, 6, 11]", ids.toString());
	}

	@Test
	public void favouritesSearchKeepsToFavourites() throws Exception {
		for (int id = 1; id <= 3; id++) save(id, true, null);
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		catalog.favoritesClick(null);
		flush();
		MenuItem search = ((Toolbar) catalog.findViewById(R.id.toolbar)).getMenu().findItem(4);
		search.expandActionView();
		((EditText) search.getActionView().findViewById(R.id.textSearch)).setText("oronja");
		flush();
		// Only the favourites among the oronja matches are listed.
		assertEquals("[Amanita muscaria, Amanita phalloides]", names((ListView) catalog.findViewById(R.id.list)).toString());
	}

	@Test
	public void restoreAfterVersionChangeKeepsFavouritesAndRecents() throws Exception {
		Date opened = date("2023-10-05 08:30:00");
		save(5, true, null);
		save(6, false, opened);
		SQLiteDatabase db = catalogue();
		// Alters catalogue data by hand and sets version 3; the restore below must bring back the
		// name and the confusions of id 7 while keeping the favourite on 5 and the access date on
		// 6.
		ContentValues changed = new ContentValues();
		changed.put("nombre_cientifico", "old name");
		db.update("especies", changed, "id = ?", new String[] {"7"});
		db.delete("confusiones", null, null);
		db.setVersion(3);
		db.close();

		new FungipediaDBHelper(app).restoreDatabase();
		assertEquals("Hygrophoropsis aurantiaca", manager.getName(7));
		assertTrue(ConfusionsManager.hasConfusions(app, 7));
		assertEquals(1, manager.getFavorites().size());
		assertTrue(manager.getEspecie(5).isFavorite());
		List<Especie> recents = manager.getRecents();
		assertEquals(1, recents.size());
		assertEquals(Integer.valueOf(6), recents.get(0).getId());
		// The access date survives to the second, equal to the parsed value.
		assertEquals(opened, recents.get(0).getAccessDate());
	}
}
