package com.galdario.fungipedia;

import android.app.Application;

import com.galdario.fungipedia.helpers.FungipediaDBHelper;
import com.galdario.fungipedia.managers.ImagesManager;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

/**
 * Prepares what every screen needs before the first one opens: the images path, the bundled
 * catalogue database and the FontAwesome icons.
 */
public class FungipediaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Iconify.with(new FontAwesomeModule());
		ImagesManager.init(this);
		new FungipediaDBHelper(this).restoreDatabase();
	}
}
