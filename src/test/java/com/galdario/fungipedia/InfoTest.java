/*
 * Robolectric test of the information screens. It follows the main screen's info button into
 * InfoActivity and checks that each of the four section buttons starts ShowInfoActivity with the
 * "info" extra 1 to 4 and the matching title and text. It then reads the version dialog and checks
 * that each social button starts an ACTION_VIEW intent to its expected host.
 */
package com.galdario.fungipedia;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.galdario.fungipedia.activities.InfoActivity;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.activities.ShowInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void sectionsVersionAndSocialLinks() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The click handler is called directly with a null view, and the intent it starts is
		// replayed into a separately built InfoActivity.
		main.get().informationClick(null);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Pausing the main screen first keeps its timed start work from firing into the rest of
		// the test.
		main.pause();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();

		int[] buttons = {R.id.ourProject, R.id.goodPractices, R.id.credits, R.id.copyright};
		int[] titles = {R.string.info_our_project_title, R.string.info_good_practices_title, R.string.info_credits_title, R.string.info_copyright_title};
		int[] texts = {R.string.info_our_project_text, R.string.info_good_practices_text, R.string.info_credits_text, R.string.info_copyright_text};
		// The three arrays are parallel, so index i pairs a button with its title and text.
		for (int i = 0; i < 4; i++) {
			info.findViewById(buttons[i]).performClick();
			Intent show = shadowOf(info).getNextStartedActivity();
			// Sections are numbered from 1 in button order. A missing extra reads as 0 and fails
			// the check.
			assertEquals(i + 1, show.getIntExtra("info", 0));
			ShowInfoActivity section = Robolectric.buildActivity(ShowInfoActivity.class, show).setup().get();
			assertEquals(info.getString(titles[i]), section.getTitle().toString());
			assertEquals(info.getString(texts[i]), ((TextView) section.findViewById(R.id.text)).getText().toString());
		}

		info.versionClick(null);
		// Idle so the version dialog's transaction commits before the lookup by tag "Version".
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment version = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("Version");
		assertEquals("Versión 2.8", ((TextView) version.getView().findViewById(R.id.version)).getText().toString());

		int[] social = {R.id.facebook, R.id.twitter, R.id.pinterest, R.id.googlePlus};
		String[] hosts = {"www.facebook.com", "twitter.com", "pinterest.com", "plus.google.com"};
		for (int i = 0; i < 4; i++) {
			info.findViewById(social[i]).performClick();
			Intent view = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(hosts[i], view.getData().getHost());
		}
	}
}
