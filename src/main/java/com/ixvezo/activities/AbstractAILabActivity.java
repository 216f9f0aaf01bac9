package com.ixvezo.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Base of the chat screens: puts the contact's name and picture in the action bar.
 */
public abstract class AbstractAILabActivity extends Activity {

	protected void setCustomLogoTitle(String title) {
		getActionBar().setTitle(title);
	}

	protected void setCustomLogoImage(Drawable logo) {
		ActionBar actionBar = getActionBar();
		actionBar.setLogo(logo);
		actionBar.setDisplayUseLogoEnabled(true);
	}

	/** The name stored as "lastVisibleActivity"; ApplicationConstants.MAIN_ACTIVITY for MainActivity. */
	protected String getCurrentActivityName() {
		return getClass().getSimpleName();
	}
}
