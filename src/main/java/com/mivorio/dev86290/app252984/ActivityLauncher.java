package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ActivityLauncher. Handles navigation to other activities.
 */
public final class ActivityLauncher
{
	/**
	 * Launch a new Activity for an Intent.
	 *
	 * @param source Source Activity.
	 * @param intent The Intent
	 */
	public static void launchIntent(final Activity source, final Intent intent)
	{
		ActivityLifecycleHooks.prepareLaunch();
		ActivityLifecycleHooks.runDeferred(source, new StartActivityRunnable(source, intent));
	}

	/**
	 * Launch activity by name.
	 *
	 * @param source      Source Activity.
	 * @param className   The class name
	 * @param title       The activity title used for tracking
	 */
	public static void launchActivityByName(final Activity source, final String className, final String title)
	{
		// className is taken relative to the app package. For example, "Foo" in package "a.b"
		// becomes "a.b.Foo".
		final String qualifiedClassName = source.getPackageName() + "." + className;

		try
		{
			// Look for classes that extend Activity first
			final Class<?> customActivityClass = Class.forName(qualifiedClassName);

			// Activity subclasses start with FLAG_ACTIVITY_CLEAR_TOP. An existing instance in the
			// task comes forward, and the activities above it are closed.
			if (Activity.class.isAssignableFrom(customActivityClass))
			{
				final Intent intent = new Intent(source, customActivityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityLifecycleHooks.prepareLaunch();
				ActivityLifecycleHooks.runDeferred(source, new StartActivityRunnable(source, intent));
			}
			else
			{
				// Assume it's a custom class and call the runIntent method
				final Object intentObject = customActivityClass.newInstance();

				// Every declared method named runIntent is invoked with the source activity. The
				// screen is tracked once per successful call.
				for (Method customMethod : customActivityClass.getDeclaredMethods())
				{
					if (customMethod.getName().equals("runIntent"))
					{
						try
						{
							customMethod.invoke(intentObject, source);
							AnalyticsHelper.trackScreen(title);
						}
						catch (final InvocationTargetException ite)
						{
							// Just don't launch anything
						}
					}
				}
			}
		}
		catch (final ClassNotFoundException cnfe)
		{
			// An unknown class, or a failed instantiation or access, launches nothing and tracks
			// nothing.
			final String message = "Unknown class '" + qualifiedClassName + "' for '" + title + "' activity.";
			Log.e("ActivityLauncher", message, cnfe);
		}
		catch (final InstantiationException | IllegalAccessException ignored)
		{
		}
	}
}
