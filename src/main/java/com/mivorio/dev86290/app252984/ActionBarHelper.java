/*
 * Static helpers that every screen calls to set up its ActionBarSherlock bar: display options, a
 * drop-down built from the activity_000_titles and activity_000_classes arrays, and the shared
 * options menu. The two arrays are matched by row index, so row i of the titles must name the
 * class in row i of the classes. setDisplayOptions has to run before setupNavigationList, because
 * the drop-down is only filled once the bar is already in list mode. Choosing a row starts another
 * screen through ActivityLauncher, and Home and About are handled by handleOptionsItem.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of every screen: title, the drop-down list of the sections (activity_000 arrays) and
 * the app-wide menu.
 */
public final class ActionBarHelper {

	/**
	 * Shows or hides the title; the drop-down list is used only when no title is shown. Every screen but
	 * the dashboard gets the Up affordance.
	 */
	public static void setDisplayOptions(ActionBar ab, boolean showTitle, boolean listNav) {
		ab.setDisplayShowTitleEnabled(showTitle);
		// Up shows whenever the title is hidden or list navigation is asked for, so showTitle true
		// with listNav false is the only case without Up.
		ab.setDisplayHomeAsUpEnabled(!showTitle || listNav);
		// List mode needs the title hidden and listNav set. showTitle true with listNav true keeps
		// standard mode but still shows Up.
		ab.setNavigationMode(!showTitle && listNav ? ActionBar.NAVIGATION_MODE_LIST : ActionBar.NAVIGATION_MODE_STANDARD);
	}

	public static void setTitle(ActionBar ab, String title) {
		ab.setTitle(title);
	}

	/**
	 * The row of a class, given by its full name, in activity_000_classes, or -1.
	 */
	public static int getListPosition(Context context, String className) {
		String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classNames.length; i++) {
			// The array holds names relative to the package, so the package name and a dot are put
			// in front before comparing. For example, "Foo" matches "<package>.Foo".
			if ((context.getPackageName() + "." + classNames[i]).equals(className)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fills the drop-down list with the section titles and selects the screen's own; choosing another
	 * entry opens that section.
	 */
	public static void setupNavigationList(final Activity activity, ActionBar ab, final int position) {
		// Returning early lets callers call this unconditionally, even on screens with no row or
		// no list mode.
		if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST || position < 0) {
			return;
		}
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ab.getThemedContext(),
				R.array.activity_000_titles, R.layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		ab.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
				// Choosing the screen's own row again starts nothing. Rows past the end of the
				// class array are ignored, because the titles array may be longer.
				if (itemPosition != position && itemPosition < classNames.length) {
					ActivityLauncher.launchActivityByName(activity, classNames[itemPosition], getTitle(activity, itemPosition));
				}
				return true;
			}
		});
		// The selection is set after the callbacks so the drop-down opens showing the current
		// screen.
		ab.setSelectedNavigationItem(position);
	}

	public static void setSelectedNavigationItem(ActionBar ab, int position) {
		if (ab != null && ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST && position >= 0) {
			ab.setSelectedNavigationItem(position);
		}
	}

	/**
	 * The section title of a row, or the app name for no row.
	 */
	public static String getTitle(Context context, int position) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		return position >= 0 && position < titles.length ? titles[position] : context.getString(R.string.app_name);
	}

	public static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.app_options_menu, menu);
	}

	/**
	 * Home goes back to the dashboard; About shows the web dialog (id 0).
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up starts the dashboard instead of finishing the current activity.
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		case R.id.about:
			activity.showDialog(0);
			return true;
		default:
			return false;
		}
	}

	public static Intent createIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// With CLEAR_TOP, an existing instance of cls in the task is brought forward and the
		// activities above it are finished, so no second copy is stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
