/*
 * Handles the analytics checkbox like EnablePreferenceListener, but touches no opt-out setting;
 * between the two events it only reads PlaceholderHolder.INSTANCE.
 */
package com.mivorio.dev86290.app252984;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class LegacyPreferenceListener implements Preference.OnPreferenceChangeListener
{
	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue)
	{
		final boolean enabled = (Boolean) newValue;
		final boolean disabled = enabled == false;

		if (disabled)
		{
			AnalyticsHelper.trackEventAll("Analytics", "Disabled in Prefs", null);
			// Queued hits are dispatched right after the disable event.
			GAServiceManager.getInstance().dispatchLocalHits();
		}

		final Placeholder placeholder = PlaceholderHolder.INSTANCE;

		if (!disabled)
		{
			AnalyticsHelper.trackEventAll("Analytics", "Enabled in Prefs", null);
		}

		// The change is always accepted.
		return true;
	}
}
