/*
 * Drives the new-setal form through Robolectric along each route into it: from the main screen,
 * with a species fixed by its card, and as an editor of an existing setal from its data tab. The
 * helpers start the form, answer the map capture it opens, fill a field through the free-text
 * dialog and collect each save warning. They rely on SetalesListTest's helpers for dialogs,
 * clicks, the looper and the database. Each test checks both the screen and the row the manager
 * reads back afterwards.
 */
package com.galdario.fungipedia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdario.fungipedia.activities.EspecieActivity;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.activities.MapActivity;
import com.galdario.fungipedia.activities.NewSetalActivity;
import com.galdario.fungipedia.activities.SetalActivity;
import com.galdario.fungipedia.entities.Setal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.galdario.fungipedia.SetalesListTest.click;
import static com.galdario.fungipedia.SetalesListTest.dialog;
import static com.galdario.fungipedia.SetalesListTest.idle;
import static com.galdario.fungipedia.SetalesListTest.insert;
import static com.galdario.fungipedia.SetalesListTest.manager;
import static com.galdario.fungipedia.SetalesListTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewSetalTest {

	/** Starts the form; Robolectric's Activity does not report the focused view (the name field) by itself. */
	static NewSetalActivity start(Intent intent) {
		// setup() takes the activity through create, start and resume, so the layout and its
		// focused view exist before the focus is copied to the shadow.
		NewSetalActivity activity = Robolectric.buildActivity(NewSetalActivity.class, intent).setup().get();
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		return activity;
	}

	/** The map screen NewSetalActivity started: checks it is a capture and answers with the position. */
	static void answerMap(Activity activity, double latitude, double longitude) {
		// getNextStartedActivityForResult removes the request from the shadow's queue, so each
		// call sees the next one; replying with that same intent lets Robolectric match the
		// request code the form used.
		ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(1, map.intent.getIntExtra("mode", 0));
		shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK,
				new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude));
		// Runs the main-looper tasks the result posts, so the coordinate labels are updated before
		// the caller reads them.
		idle();
	}

	/**
	 * Fills a field that has no list entry yet: the button beside it opens a dialog tagged "list"
	 * with a free-text box R.id.data, and accepting stores the typed text, as the saved zone and
	 * species show in the tests.
	 */
	static void typeNew(NewSetalActivity activity, int button, String text) {
		activity.findViewById(button).performClick();
		Fragment dialog = dialog(activity, "list");
		((EditText) dialog.getView().findViewById(R.id.data)).setText(text);
		click(dialog, R.id.accept);
	}

	/**
	 * Tries to save an incomplete form and returns the text of the warning dialog it raises,
	 * accepting that dialog before returning so each call reads a fresh warning.
	 */
	private static String warning(NewSetalActivity activity) {
		activity.saveClick(null);
		Fragment dialog = dialog(activity, "warning");
		String message = ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString();
		click(dialog, R.id.accept);
		return message;
	}

	@Test
	public void newSetalFromMainIsSavedAndOpened() {
		// main.pause() after taking the request mirrors MainActivity being covered by the form;
		// the same request intent is fed back to it later with the form's result.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().newSetalClick(null);
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		main.pause();

		NewSetalActivity activity = start(started.intent);
		answerMap(activity, 43.2572, -2.9239);
		// 43.2572 gives 43º, then 0.2572 × 60 = 15.432 gives 15', and 0.432 × 60 = 25.92 gives the
		// seconds.
		assertEquals("43º 15' 25.92 N", ((TextView) activity.findViewById(R.id.latitude)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.listZones).getVisibility());

		((EditText) activity.findViewById(R.id.setalName)).setText("Haya grande");
		activity.findViewById(R.id.listEspecies).performClick();
		pick(dialog(activity, "list_especies"), "Boletus edulis");
		typeNew(activity, R.id.newZoneButton, "Robledal");
		((EditText) activity.findViewById(R.id.comments)).setText("Bajo las hayas");
		// a cancelled recapture keeps the form and its position
		activity.newCaptureClick(null);
		// A cancelled reply to this second map request must leave the form open, unlike the
		// cancelled first capture at the end of the warnings test, which finishes it.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		// Menu item 1 marks the setal as favourite, as the saved row confirms below.
		shadowOf(activity).clickMenuItem(1);
		// With every field filled, saving finishes the form without any warning.
		activity.saveClick(null);
		assertTrue(activity.isFinishing());

		// The new row's id comes back as the "setalId" extra; 0 would mean the extra is missing.
		int id = shadowOf(activity).getResultIntent().getIntExtra("setalId", 0);
		Setal saved = manager().getSetal(id);
		assertEquals("Haya grande", saved.getName());
		assertEquals(1, (int) saved.getEspecieId());
		assertEquals("Boletus edulis", saved.getEspecieName());
		assertEquals("Robledal", saved.getZone());
		assertEquals("Bajo las hayas", saved.getComments());
		assertTrue(saved.isFavorite());
		assertEquals(43.2572, saved.getLatitude(), 1e-9);
		assertEquals(-2.9239, saved.getLongitude(), 1e-9);

		// Handing the form's result code and intent back to MainActivity makes it open
		// SetalActivity for the same id.
		shadowOf(main.get()).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SetalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("setalId", 0));
	}

	@Test
	public void warningsComeInOrderPositionNameSpeciesZone() {
		// Inserting "Rara" puts "Pinar" into the zone list, which the last step picks from.
		insert("Rara", 0, "Seta rara", "Pinar", "", false);
		NewSetalActivity activity = start(new Intent());
		// Each save attempt is blocked by one warning, in the order position, name, species, zone;
		// filling the missing field moves on to the next warning.
		assertEquals(activity.getString(R.string.warning_no_coordinates), warning(activity));
		answerMap(activity, 43.0, -3.0);
		assertEquals(activity.getString(R.string.warning_no_name), warning(activity));
		((EditText) activity.findViewById(R.id.setalName)).setText("Nuevo");
		assertEquals(activity.getString(R.string.warning_no_especie), warning(activity));
		// A species typed by hand is saved with especie id 0, as asserted below.
		typeNew(activity, R.id.newEspecieButton, "Seta nueva");
		assertEquals(activity.getString(R.string.warning_no_zone), warning(activity));
		activity.findViewById(R.id.listZones).performClick();
		pick(dialog(activity, "list_zones"), "Pinar");
		// All four checks pass now, so this save writes the row and sets the result intent read
		// next.
		activity.saveClick(null);

		Setal saved = manager().getSetal(shadowOf(activity).getResultIntent().getIntExtra("setalId", 0));
		assertEquals("Seta nueva", saved.getEspecieName());
		assertEquals(0, (int) saved.getEspecieId());
		assertEquals("Pinar", saved.getZone());
		// Favourite stays false because the menu item is never clicked in this test.
		assertFalse(saved.isFavorite());

		// Cancelling the map capture that a brand-new form opens on start finishes the form.
		NewSetalActivity cancelled = start(new Intent());
		ShadowActivity.IntentForResult map = shadowOf(cancelled).getNextStartedActivityForResult();
		shadowOf(cancelled).receiveResult(map.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void speciesPassedFromItsCardIsFixed() {
		// Card id 3 is "Amanita muscaria", as the button text confirms below.
		EspecieActivity especie = Robolectric.buildActivity(EspecieActivity.class, new Intent().putExtra("id", 3)).setup().get();
		especie.newSetalClick(null);
		Intent started = shadowOf(especie).getNextStartedActivityForResult().intent;

		NewSetalActivity activity = start(started);
		answerMap(activity, 42.0, 2.0);
		Button species = activity.findViewById(R.id.listEspecies);
		assertEquals("Amanita muscaria", species.getText().toString());
		// The species is fixed: its button is disabled and the new-species button is hidden, so
		// only name and zone are filled before saving.
		assertFalse(species.isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.newEspecieButton).getVisibility());
		((EditText) activity.findViewById(R.id.setalName)).setText("Abedul");
		typeNew(activity, R.id.newZoneButton, "Valle");
		activity.saveClick(null);

		Setal saved = manager().getSetal(shadowOf(activity).getResultIntent().getIntExtra("setalId", 0));
		assertEquals(3, (int) saved.getEspecieId());
		assertEquals("Amanita muscaria", saved.getEspecieName());
	}

	@Test
	public void editFromTheDataTabFillsConfirmsUpdatesAndReturnsTheChanges() {
		// The inserted setal has the fixed test position 43.25, -2.92 and is a favourite, both of
		// which must survive the edit.
		int id = insert("Haya", 1, "Boletus edulis", "Robledal", "Viejo", true);
		SetalActivity setal = Robolectric.buildActivity(SetalActivity.class, new Intent().putExtra("setalId", id)).setup().get();
		setal.findViewById(R.id.editData).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(setal).getNextStartedActivityForResult();
		assertEquals(id, edit.intent.getIntExtra("setalId", 0));

		NewSetalActivity activity = start(edit.intent);
		// Editing opens no map capture and hides the coordinates, so the stored position is kept.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(View.GONE, activity.findViewById(R.id.coordinatesLayout).getVisibility());
		EditText name = activity.findViewById(R.id.setalName);
		assertEquals("Haya", name.getText().toString());
		assertEquals("Boletus edulis", ((Button) activity.findViewById(R.id.listEspecies)).getText().toString());
		assertEquals("Robledal", ((Button) activity.findViewById(R.id.listZones)).getText().toString());
		EditText comments = activity.findViewById(R.id.comments);
		assertEquals("Viejo", comments.getText().toString());

		name.setText("Haya vieja");
		comments.setText("Nuevo comentario");
		// Saving an existing setal first asks for confirmation; the row keeps its old name until
		// the dialog is accepted.
		activity.saveClick(null);
		assertEquals("Haya", manager().getSetal(id).getName());
		click(dialog(activity, "confirm"), R.id.accept);

		Setal saved = manager().getSetal(id);
		assertEquals("Haya vieja", saved.getName());
		assertEquals("Nuevo comentario", saved.getComments());
		assertTrue(saved.isFavorite());
		assertEquals(43.25, saved.getLatitude(), 1e-9);
		// The result intent carries the edited fields, with the zone included even though it is
		// unchanged, for SetalActivity to refresh from.
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Haya vieja", result.getStringExtra("name"));
		assertEquals("Robledal", result.getStringExtra("zone"));

		// idle() lets SetalActivity apply the refresh it posts, after which the action bar
		// subtitle and the comments label show the new values.
		shadowOf(setal).receiveResult(edit.intent, shadowOf(activity).getResultCode(), result);
		idle();
		assertEquals("Haya vieja", setal.getSupportActionBar().getSubtitle());
		assertEquals("Comentarios: Nuevo comentario", ((TextView) setal.findViewById(R.id.comments)).getText().toString());
	}
}
