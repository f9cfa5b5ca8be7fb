/*
 * Robolectric tests that open CatalogActivity from MainActivity's catalogue button and drive its
 * list. They cover starring a species, the favourites filter, opening a species and the list
 * reload when it returns unstarred, and the text search. The names helper is shared with
 * CatalogueRulesTest.
 */
package com.galdario.fungipedia;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.galdario.fungipedia.activities.CatalogActivity;
import com.galdario.fungipedia.activities.EspecieActivity;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.managers.EspeciesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.galdario.fungipedia.MainActivityTest.flush;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/**
	 * Reads the scientific names in list order; every item must be an Especie, or the cast fails.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) names.add(((Especie) list.getItemAtPosition(i)).getName());
		return names;
	}

	/**
	 * Uses the intent MainActivity actually started rather than building one, so the test also
	 * checks that the catalogue button targets CatalogActivity; MainActivity is paused before the
	 * catalogue is built.
	 */
	static CatalogActivity openCatalog() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().catalogoClick(null);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
		flush();
		return catalog;
	}

	@Test
	public void browseStarFavouritesAndOpenSpecies() throws Exception {
		CatalogActivity catalog = openCatalog();
		ListView list = catalog.findViewById(R.id.list);
		// The bundled catalogue holds eight species, with Agaricus campestris first.
		assertEquals(8, list.getCount());
		assertEquals("Agaricus campestris", names(list).get(0));
		int boletus = names(list).indexOf("Boletus edulis");
		// Builds the Boletus edulis row directly and clicks its action icon; the star is stored at
		// once, since a fresh manager reads id 1 back as a favourite.
		list.getAdapter().getView(boletus, null, list).findViewById(R.id.action).performClick();
		assertTrue(new EspeciesManager(catalog).getEspecie(1).isFavorite());

		catalog.favoritesClick(null);
		flush();
		assertEquals("[Boletus edulis]", names(list).toString());
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(catalog).getNextStartedActivity();
		assertEquals(EspecieActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("id", 0));
		// unstarred in the species screen: the favourites list reloads on its result
		EspecieActivity especie = Robolectric.buildActivity(EspecieActivity.class, open).setup().get();
		// Menu item 1 on the species screen toggles the favourite, here switching it off.
		shadowOf(especie).clickMenuItem(1);
		shadowOf(catalog).receiveResult(open, shadowOf(especie).getResultCode(), shadowOf(especie).getResultIntent());
		flush();
		assertEquals(0, list.getCount());
		assertEquals(android.view.View.VISIBLE, catalog.findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void searchStartsAtThreeLettersOverNamesAndCommonNames() throws Exception {
		CatalogActivity catalog = openCatalog();
		ListView list = catalog.findViewById(R.id.list);
		// The menu item with id 4 is the search action.
		MenuItem search = ((Toolbar) catalog.findViewById(R.id.toolbar)).getMenu().findItem(4);
		search.expandActionView();
		EditText text = search.getActionView().findViewById(R.id.textSearch);
		// Two letters do not filter, so all eight species remain.
		text.setText("am");
		flush();
		assertEquals(8, list.getCount());
		// From three letters the list narrows and the query shows as the toolbar subtitle;
		// Tylopilus felleus matches even though its scientific name does not contain ama.
		text.setText("ama");
		flush();
		assertEquals("[Amanita caesarea, Amanita muscaria, Amanita phalloides, Tylopilus felleus]", names(list).toString());
		assertEquals("ama", catalog.getSupportActionBar().getSubtitle());
	}
}
