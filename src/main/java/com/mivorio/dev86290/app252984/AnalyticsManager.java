package com.mivorio.dev86290.app252984;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * The manager that handles communication with Google Analytics.
 */
public final class AnalyticsManager
{
	private static boolean initialized = false;

	private static boolean disabled = true;

	/** Application context */
	private Context appContext;

	private GoogleAnalytics gaTracker;
	private Tracker tracker;

	/**
	 * The single instance lives in InstanceHolder and is created when that class is first loaded.
	 */
	public static AnalyticsManager getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	private AnalyticsManager()
	{
		// private, singleton
	}

	AnalyticsManager(final byte marker)
	{
		this();
	}

	public static boolean isDisabled()
	{
		return disabled;
	}

	/**
	 * Initialize with a context by starting the session and the error handler.
	 * 
	 * @param context
	 *            the passed mContext
	 */
	public final void initialize( final Context context )
	{
		// Measured before appContext is assigned. The one-time setup below runs only while no
		// context has been stored yet.
		final boolean firstInit = appContext == null;

		// A tracker is built only when initialized is true, so otherwise appContext and tracker
		// stay null.
		if ((context != null) && (initialized == true))
		{
			appContext = context.getApplicationContext();

			gaTracker = GoogleAnalytics.getInstance(context);
			tracker = gaTracker.getTracker("UA-00000000-0");
			// "&aip" set to "1" asks GA to anonymize the IP of every hit from this tracker.
			tracker.set("&aip", "1");
			tracker.set("&av", "4.5.1");
		}

		if (firstInit && (tracker != null))
		{
			final boolean bOptedOut = GoogleAnalytics.getInstance(appContext).getAppOptOut();
			AnalyticsHelper.setAnalyticsEnabled(appContext, !bOptedOut);
			// Queued hits are dispatched every 300 seconds.
			GAServiceManager.getInstance().setLocalDispatchPeriod(300);
			// The previous default handler is passed in, so uncaught exceptions still reach it
			// after being reported.
			java.lang.Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(tracker, GAServiceManager.getInstance(), java.lang.Thread.getDefaultUncaughtExceptionHandler(), appContext));
		}
	}

	/**
	 * Track a screen view by sending an app view hit.
	 *
	 * @param screenName the screen name
	 */
	public final void trackScreen( final String screenName )
	{
		if (!disabled && (tracker != null) && initialized && !disabled)
		{
			tracker.set("&cd", screenName);
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	/**
	 * Track an event by sending a hit from tracker.
	 *
	 * @param category the category of the event
	 * @param action the action of the event
	 * @param label the label of the event
	 * @param value the value of the event
	 */
	public final void trackEvent( final String category, final String action, String label, final Long value )
	{
		// This method does not check disabled. Callers such as trackAppStart do that.
		if ((tracker != null) && initialized)
		{
			if (label == null)
			{
				// A null label is replaced with the package name.
				label = "com.mivorio.dev86290.app252984";
			}
			tracker.send(MapBuilder.createEvent(category, action, label, value).build());
		}
	}

	public final void setOptOut( final boolean optedOut )
	{
		if (gaTracker != null)
		{
			gaTracker.setAppOptOut(optedOut);
		}
	}

	public final void trackAppStart()
	{
		if (!disabled)
		{
			trackEvent("", "", "", 0L);
		}
	}
}
