package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

/**
 * The Class AnalyticsHelper.
 */
public final class AnalyticsHelper
{
	/** The google analytics enabled. */
	private static boolean googleAnalyticsEnabled = true;

	/** The custom tracker enabled. */
	private static boolean customTrackerEnabled = false;

	/** The debug tracker enabled. */
	private static boolean debugTrackerEnabled = false;

	/** The app context. */
	private static Context appContext = null;

	/**
	 * Track screen.
	 *
	 * @param screenName the screen name
	 */
	static void trackScreen(final String screenName)
	{
		// Screen hits are sent only after setContext has supplied a context. Before that the call
		// is silently dropped. "&cd" is the screen-name field of the hit.
		if (googleAnalyticsEnabled && appContext != null)
		{
			final Tracker t = EasyTracker.getInstance(appContext);
			t.set("&cd", screenName);

			t.send(MapBuilder.createAppView().build());
		}
	}

	/**
	 * Sets the context.
	 *
	 * @param context the new context
	 */
	static void setContext(final Context context)
	{
		// The context is kept for later hits. The custom tracker is initialized from it only when
		// that tracker is enabled.
		appContext = context;
		updateOptOut(context);
		if (customTrackerEnabled)
		{
			AnalyticsManager.getInstance().initialize(appContext);
		}

		if (debugTrackerEnabled)
		{
			final Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	/**
	 * Read analytics preference value.
	 *
	 * @param targetContext the target context
	 * @return true, if successful
	 */
	static boolean readAnalyticsPref(final Context targetContext)
	{
		// A null context gives false. A stored preference that is missing counts as enabled, since
		// the default is true.
		boolean value = false;

		if (targetContext != null)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(targetContext);
			if (prefs != null)
			{
				value = prefs.getBoolean(PREF_ANALYTICS_ID, true);
			}
		}

		return value;
	}

	/**
	 * Track event all.
	 *
	 * @param category the category
	 * @param action the action
	 * @param label the label
	 */
	static void trackEventAll(final String category, final String action, final String label)
	{
		// Sends the same event to both trackers. Each one checks its own enabled flag, so a
		// disabled tracker is skipped.
		trackEventInternal(category, action, label);
		trackEventCustom(category, action, label);
		onActivityStop();
	}

	/**
	 * Track event.
	 *
	 * @param category the category
	 * @param action the action
	 * @param label the label
	 */
	static void trackEventCustom(final String category, final String action, final String label)
	{
		// The custom tracker is also skipped while AnalyticsManager reports itself disabled.
		if (customTrackerEnabled && !AnalyticsManager.isDisabled())
		{
			AnalyticsManager.getInstance().trackEvent(category, action, label, null);
		}
	}

	/**
	 * Track event.
	 *
	 * @param category the category
	 * @param action the action
	 * @param label the label
	 */
	static void trackEventInternal(final String category, final String action, final String label)
	{
		// Events go out with no numeric value, which is why null is passed.
		if (googleAnalyticsEnabled && appContext != null)
		{
			final MapBuilder ev = MapBuilder.createEvent(category, action, label, null);

			final Tracker t = EasyTracker.getInstance(appContext);
			final Map<String, String> params = ev.build();
			t.send(params);
		}
	}

	/** The Constant PREF_ANALYTICS_ID. */
	public static final String PREF_ANALYTICS_ID = "enable_analytics";

	/**
	 * Sets the analytics enabled.
	 *
	 * @param targetContext the target context
	 * @param isEnabled the is enabled
	 */
	static void setAnalyticsEnabled(final Context targetContext, final boolean isEnabled)
	{
		// Nothing is written for a null context. commit writes synchronously, so readAnalyticsPref
		// sees the value right away.
		if (targetContext != null)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(targetContext);
			if (prefs != null)
			{
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PREF_ANALYTICS_ID, isEnabled);
				editor.commit();
			}
		}
	}

	/**
	 * On activity stop.
	 *
	 * @param activity the activity
	 */
	static void activityStop(final Activity activity)
	{
		if (googleAnalyticsEnabled)
		{
			EasyTracker.getInstance(activity).activityStop(activity);
		}
		if (customTrackerEnabled)
		{
			AnalyticsManager.getInstance().trackAppStart();
		}

		if (debugTrackerEnabled)
		{
			final Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	/**
	 * On activity stop.
	 */
	static void onActivityStop()
	{
		if (debugTrackerEnabled)
		{
			final Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	/**
	 * On activity start.
	 *
	 * @param activity the activity
	 * @param screenName the screen name
	 */
	static void activityStart(final Activity activity, final String screenName)
	{
		if (googleAnalyticsEnabled)
		{
			EasyTracker.getInstance(activity).activityStart(activity);
		}
		if (customTrackerEnabled)
		{
			AnalyticsManager.getInstance().trackScreen(screenName);
		}

		if (debugTrackerEnabled)
		{
			final Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	/**
	 * Setup preferences.
	 *
	 * @param activity the activity
	 */
	static void setupPreferences(final SherlockPreferenceActivity activity)
	{
		// The analytics toggle is added only when at least one tracker is on.
		if (isAnalyticsEnabled())
		{
			activity.addPreferencesFromResource(R.xml.analytics_prefs);

			final CheckBoxPreference enablePref = (CheckBoxPreference) activity.findPreference(PREF_ANALYTICS_ID);
			if (enablePref != null)
			{
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				if (sp != null)
				{
					// Each setOnPreferenceChangeListener call replaces the previous listener. When
					// the custom or debug tracker is enabled, the later listener is the one that
					// runs.
					enablePref.setOnPreferenceChangeListener(new OptOutPreferenceListener(activity));

					if (customTrackerEnabled)
					{
						enablePref.setOnPreferenceChangeListener(new EnablePreferenceListener());
					}
					else if (debugTrackerEnabled)
					{
						enablePref.setOnPreferenceChangeListener(new LegacyPreferenceListener());
					}
				}
			}
		}
	}

	/**
	 * Update opt out.
	 *
	 * @param targetContext the target context
	 */
	static void updateOptOut(final Context targetContext)
	{
		// GA opt-out is the inverse of the stored flag. A flag that is true or missing means the
		// app is not opted out.
		if (isAnalyticsEnabled())
		{
			final boolean isEnabled = readAnalyticsPref(targetContext);

			final GoogleAnalytics tracker = GoogleAnalytics.getInstance(targetContext);
			tracker.setAppOptOut(!isEnabled);
		}
	}

	/**
	 * Checks if is analytics enabled.
	 *
	 * @return true, if is analytics enabled
	 */
	static boolean isAnalyticsEnabled()
	{
		// True when any one of the three tracker flags is set.
		boolean isEnabled = false;

		if (googleAnalyticsEnabled)
		{
			isEnabled = true;
		}

		if (customTrackerEnabled)
		{
			isEnabled = true;
		}

		if (debugTrackerEnabled)
		{
			isEnabled = true;
		}

		return isEnabled;
	}

	/**
	 * Track ad received.
	 */
	static void trackAdReceived()
	{
		// Ad events use the "AdMob" category with no label.
		trackEventAll("AdMob", "Received", null);
	}

	/**
	 * Track ad failed.
	 */
	static void trackAdFailed()
	{
		trackEventAll("AdMob", "Failed (Nothing Received)", null);
	}

	/**
	 * Track ad click.
	 */
	static void trackAdClick()
	{
		trackEventAll("AdMob", "Clicked", null);
	}
}
