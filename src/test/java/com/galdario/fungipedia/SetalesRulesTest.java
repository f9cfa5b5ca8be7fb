/*
 * Checks, under Robolectric, how SetalesManager's list queries filter stored setal rows, and how
 * species with id zero are offered when a new setal is made. Rows go in through SetalesListTest's
 * shared helpers. Each query fills a fresh SetalesAdapter through fill, which waits on idle before
 * reading the names in adapter order. The first test compares zone, species, favourite and text
 * searches on one data set. The second drives NewSetalActivity's species dialogs.
 */
package com.galdario.fungipedia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;

import com.galdario.fungipedia.activities.NewSetalActivity;
import com.galdario.fungipedia.adapters.ListDialogAdapter;
import com.galdario.fungipedia.adapters.SetalesAdapter;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.managers.SetalesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import static com.galdario.fungipedia.SetalesListTest.click;
import static com.galdario.fungipedia.SetalesListTest.dialog;
import static com.galdario.fungipedia.SetalesListTest.idle;
import static com.galdario.fungipedia.SetalesListTest.insert;
import static com.galdario.fungipedia.SetalesListTest.manager;
import static com.galdario.fungipedia.SetalesListTest.pick;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SetalesRulesTest {

	/**
	 * Runs one fill call against a new adapter, handing it an AsyncTask whose background step does
	 * nothing. It then calls idle so posted work ends before the names are read.
	 */
	private static List<String> fill(Activity host, BiConsumer<SetalesAdapter, AsyncTask<Object, Void, Void>> fill) {
		SetalesAdapter adapter = new SetalesAdapter(host);
		fill.accept(adapter, new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				return null;
			}
		});
		idle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getName());
		return names;
	}

	@Test
	public void filtersMatchZoneAndSpeciesExactlyAndOnlyTheFullSearchReadsComments() {
		insert("Alpha", 1, "Boletus edulis", "Pinar", "cerca del arroyo", true);
		insert("Beta", 3, "Amanita muscaria", "Pinar alto", "", false);
		insert("Gamma", 0, "Seta rara", "Robledal", "", true);
		insert("Delta", 1, "Boletus edulis", "Robledal", "", false);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SetalesManager m = manager();

		// Zone must match exactly: Beta's zone "Pinar alto" is not returned for "Pinar".
		assertEquals(Arrays.asList("Alpha"), fill(host, (a, t) -> m.fillByZone(a, t, "Pinar", "")));
		assertEquals(Arrays.asList("Alpha", "Delta"), fill(host, (a, t) -> m.fillByEspecie(a, t, "Boletus edulis", "")));
		// The trailing text narrows by name regardless of case: "delt" keeps only Delta.
		assertEquals(Arrays.asList("Delta"), fill(host, (a, t) -> m.fillByEspecie(a, t, "Boletus edulis", "delt")));
		assertEquals(Arrays.asList("Alpha", "Gamma"), fill(host, (a, t) -> m.fillFavorites(a, t, "")));
		// The full search reaches the name ("gam"), the species in any case ("AMANITA"), the zone
		// ("roble") and the comments ("arroyo").
		assertEquals(Arrays.asList("Gamma"), fill(host, (a, t) -> m.fillSetales(a, t, "gam")));
		assertEquals(Arrays.asList("Beta"), fill(host, (a, t) -> m.fillSetales(a, t, "AMANITA")));
		assertEquals(Arrays.asList("Delta", "Gamma"), fill(host, (a, t) -> m.fillSetales(a, t, "roble")));
		assertEquals(Arrays.asList("Alpha"), fill(host, (a, t) -> m.fillSetales(a, t, "arroyo")));
		// The narrower queries skip comments, so "arroyo" finds Alpha only through fillSetales.
		assertEquals(Arrays.asList(), fill(host, (a, t) -> m.fillByZone(a, t, "Pinar", "arroyo")));
		assertEquals(Arrays.asList(), fill(host, (a, t) -> m.fillFavorites(a, t, "arroyo")));
	}

	@Test
	public void uncataloguedSpeciesAreListedOnceByNameWithIdZero() {
		// Two rows share the uncatalogued "Seta rara" in different zones, and the dialog must
		// still list it once.
		insert("Rara 1", 0, "Seta rara", "Pinar", "", false);
		insert("Rara 2", 0, "Seta rara", "Robledal", "", false);
		insert("Otra", 0, "Seta otra", "Pinar", "", false);
		insert("Haya", 1, "Boletus edulis", "Pinar", "", false);

		NewSetalActivity activity = NewSetalTest.start(new Intent());
		activity.findViewById(R.id.listEspecies).performClick();
		// Choosing the uncatalogued button in the species type dialog leads to the list_especies
		// dialog read below.
		click(dialog(activity, "especie_type"), R.id.uncatalogedButton);
		Fragment list = dialog(activity, "list_especies");
		ListView rows = list.getView().findViewById(R.id.list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			DialogListItem item = (DialogListItem) rows.getAdapter().getItem(i);
			names.add(item.getText());
			// Every uncatalogued entry carries value "0", so only its text tells entries apart.
			assertEquals("0", item.getValue());
		}
		// Distinct names sorted: "Seta otra" before "Seta rara", while catalogued Boletus edulis
		// is absent.
		assertEquals(Arrays.asList("Seta otra", "Seta rara"), names);
		pick(list, "Seta rara");
		assertEquals("Seta rara", ((Button) activity.findViewById(R.id.listEspecies)).getText().toString());

		ListDialogAdapter speciesFilter = new ListDialogAdapter(activity);
		// Three is the number of distinct species names among the four rows, so the repeated "Seta
		// rara" counts once here too.
		manager().fillListDialogAdapter(speciesFilter, new String[] {"nombre_especie", "id_especie"}, null);
		assertEquals(3, speciesFilter.getCount());
	}
}
