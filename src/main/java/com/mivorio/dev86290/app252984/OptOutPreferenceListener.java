/*
 * Keeps GoogleAnalytics app opt-out as the inverse of the analytics checkbox, using the stored
 * activity as the context.
 */
package com.mivorio.dev86290.app252984;

import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;

/** Update the app opt-out when the preference changes */
final class OptOutPreferenceListener implements Preference.OnPreferenceChangeListener
{
	final SherlockPreferenceActivity activity;

	OptOutPreferenceListener(final SherlockPreferenceActivity targetActivity)
	{
		activity = targetActivity;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue)
	{
		boolean optOut = (Boolean) newValue;
		// For example, a checked box (true) gives optOut false.
		optOut = optOut == false;
		GoogleAnalytics.getInstance(activity).setAppOptOut(optOut);
		// Returning true lets the checkbox keep its new state.
		return true;
	}
}
