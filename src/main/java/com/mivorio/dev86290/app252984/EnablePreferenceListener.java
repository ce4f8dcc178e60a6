/*
 * Reacts to the analytics checkbox by sending an event, then setting the AnalyticsManager opt-out
 * to the opposite of the new value.
 */
package com.mivorio.dev86290.app252984;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

/** Update the opt-out state when the preference changes */
final class EnablePreferenceListener implements Preference.OnPreferenceChangeListener
{
	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue)
	{
		// Unboxing fails on a null or non-Boolean value.
		final boolean enabled = (Boolean) newValue;
		final boolean disabled = enabled == false;

		if (disabled)
		{
			// Sent and dispatched before opting out, so this event is not lost.
			AnalyticsHelper.trackEventAll("Analytics", "Disabled in Prefs", null);
			GAServiceManager.getInstance().dispatchLocalHits();
		}

		AnalyticsManager.getInstance().setOptOut(disabled);

		if (!disabled)
		{
			AnalyticsHelper.trackEventAll("Analytics", "Enabled in Prefs", null);
		}

		// Returning true lets the preference store the new value.
		return true;
	}
}
