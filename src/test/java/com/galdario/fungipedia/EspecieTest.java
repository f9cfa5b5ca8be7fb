/*
 * Robolectric tests of the species screen and its confusions screen. Images are first downloaded
 * through ImagesManager from ImageServer, which is started on the assets images.xml list, so the
 * photos exist on disk. The tests then check the toolbar, the labelled data fields, the section
 * headings and texts, the photo counter, the button states, the favourite toggle and its result,
 * the access record, and one confusion page per confused species.
 */
package com.galdario.fungipedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdario.fungipedia.activities.ConfusionesActivity;
import com.galdario.fungipedia.activities.EspecieActivity;
import com.galdario.fungipedia.fragments.ConfusionFragment;
import com.galdario.fungipedia.managers.EspeciesManager;
import com.galdario.fungipedia.managers.ImagesManager;

import imageserver.ImageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EspecieTest {

	/**
	 * Stops the server in finally, so a failed download still frees it for the next start; every
	 * listed path must download successfully.
	 */
	static void fetch(String... images) throws Exception {
		ImageServer.start(new File("src/main/assets/images.xml"));
		try {
			for (String image : images) assertTrue(ImagesManager.downloadImage(image));
		} finally {
			ImageServer.stop();
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void speciesShowsDataSectionsPhotosAndSavesFavouriteAndAccess() throws Exception {
		fetch("galerias/0001/01.jpg", "galerias/0001/02.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EspecieActivity.class).putExtra("id", 1);
		EspecieActivity a = Robolectric.buildActivity(EspecieActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Species 1 is Boletus edulis, with its author as the subtitle; each data field carries a
		// Spanish label before its value.
		assertEquals("Boletus edulis", a.getSupportActionBar().getTitle());
		assertEquals("Bull.", a.getSupportActionBar().getSubtitle());
		assertEquals("Excelente comestible", text(a, R.id.edibility));
		assertEquals("Nombres comunes: Boleto comestible, hongo, calabaza, ceps", text(a, R.id.common_names));
		assertEquals("Sinónimos: Leccinum edule (Bull.) Gray", text(a, R.id.synonyms));
		assertEquals("Familia: Boletaceae", text(a, R.id.family));
		ViewGroup layout = a.findViewById(R.id.layout);
		// Sections follow as a heading then its body: Sombrero at 2 with its text at 3, and
		// Hábitat at 8 with its text at 9.
		assertEquals(11, layout.getChildCount());
		assertEquals("Sombrero", ((TextView) layout.getChildAt(2)).getText().toString());
		assertTrue(((TextView) layout.getChildAt(3)).getText().toString().startsWith("De 8 a 25 cm"));
		assertEquals("Hábitat", ((TextView) layout.getChildAt(8)).getText().toString());
		assertTrue(((TextView) layout.getChildAt(9)).getText().toString().startsWith("Bajo castaños"));

		// The counter reads page over photo count, one-based: the two fetched photos give 1/2,
		// then 2/2 on the second page.
		assertEquals("1/2", text(a, R.id.number));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2/2", text(a, R.id.number));
		assertTrue(a.findViewById(R.id.confusions).isEnabled());
		// Species 1 has confusions but no saved setals, so only the first of these buttons is
		// enabled.
		assertFalse(a.findViewById(R.id.savedSetals).isEnabled());

		// Menu item 1 stars the species, stores the change, and sets RESULT_OK with a favorite
		// extra.
		assertTrue(shadowOf(a).clickMenuItem(1));
		EspeciesManager manager = new EspeciesManager(a);
		assertTrue(manager.getEspecie(1).isFavorite());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("favorite", false));
		// Opening the species also recorded an access, making it the only recent entry.
		assertEquals(1, manager.getRecents().size());
		assertEquals(Integer.valueOf(1), manager.getRecents().get(0).getId());
	}

	@Test
	public void confusionsShowOnePagePerConfusedSpecies() throws Exception {
		fetch("confusiones/agaricus_campestris.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EspecieActivity.class).putExtra("id", 2);
		EspecieActivity especie = Robolectric.buildActivity(EspecieActivity.class, intent).setup().get();
		// No gallery photo of species 2 is fetched here, and its gallery stays hidden.
		assertEquals(View.GONE, especie.findViewById(R.id.gallery).getVisibility());
		especie.findViewById(R.id.confusions).performClick();
		Intent open = shadowOf(especie).getNextStartedActivity();
		assertEquals(ConfusionesActivity.class.getName(), open.getComponent().getClassName());

		ConfusionesActivity a = Robolectric.buildActivity(ConfusionesActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The confusions screen is titled with the species it was opened from, Amanita phalloides,
		// and the pager holds one page per confused species, here one.
		assertEquals("Amanita phalloides", a.getSupportActionBar().getTitle());
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		View page = null;
		// Takes the view of the ConfusionFragment among the activity's fragments in order to read
		// the page's fields.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof ConfusionFragment) page = f.getView();
		// Name and author are joined by a space in a single field.
		assertEquals("Agaricus campestris L.", ((TextView) page.findViewById(R.id.confusion_name_author)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.description)).getText().toString().contains("láminas rosadas"));
		assertEquals("Buen comestible, con precaución", ((TextView) page.findViewById(R.id.edibility)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.image).getVisibility());
		// Menu item 1 shows the page position as 1 / 1, with spaces, unlike the 1/2 photo counter.
		assertEquals("1 / 1", ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(1).getTitle().toString());
	}
}
