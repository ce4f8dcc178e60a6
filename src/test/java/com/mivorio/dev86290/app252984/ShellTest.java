/*
 * Tests the dashboard and section screens as the launcher intent opens them: the list of sections,
 * what each row starts, the action-bar drop-down and home item, and the screen hits logged under
 * the GAv3 tag. setUp turns off any analytics opt-out, sets the dispatch period to 0 and clears
 * the log, so each test counts only its own log lines. The last test checks small helper rules
 * directly.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(HttpClientTestRunner.class)
public class ShellTest {
    @Before
    public void setUp() {
        // GoogleAnalytics.getInstance returns a shared instance, so an opt-out left by an earlier
        // test would otherwise silence this one.
        GoogleAnalytics.getInstance(null).setAppOptOut(false);
        GAServiceManager.getInstance().setLocalDispatchPeriod(0);
        ShadowLog.clear();
    }

    /**
     * The activity is found from the launcher intent rather than by name; the cast fails if it is
     * not a Dashboard_000.
     */
    private static ActivityController<? extends Dashboard_000> launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Dashboard_000.class), launch).setup();
    }

    /**
     * Measuring and laying out the window at exactly 480×800 makes the ListView create its row
     * views, so getChildAt returns them.
     */
    private static ListView layOut(Dashboard_000 dashboard) {
        android.view.View root = dashboard.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return dashboard.getListView();
    }

    @Test
    public void dashboardListsSectionsWithIconsOverTheBackground() throws Exception {
        Dashboard_000 dashboard = launch().get();
        ListView list = layOut(dashboard);
        // Icons arrive off the main thread; this tries up to 50 times, 20 ms apart (about one
        // second), idling the main looper each time so a posted result is applied.
        for (int i = 0; i < 50 && ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());
        assertNotNull(((ImageView) dashboard.findViewById(R.id.background_image)).getDrawable());
        assertEquals(dashboard.getString(R.string.app_name), dashboard.getSupportActionBar().getTitle());
    }

    @Test
    public void everyRowOpensItsSectionAtOnceWithNoAdEvent() throws Exception {
        Dashboard_000 dashboard = launch().get();
        ListView list = layOut(dashboard);
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        // Must be in the same order as the rows and as the titles array.
        Class<?>[] sections = {Website127662.class, Website127665.class, Website127670.class, Website286200.class,
                Podcast4560.class, Flickr3244.class, Youtube55621.class};
        assertEquals(sections.length, list.getAdapter().getCount());
        for (int i = 0; i < sections.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            list.performItemClick(list.getChildAt(i), i, i);
            // The navigation waits for no interstitial: the section has started before the click returns.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(sections[i].getName(), started.getComponent().getClassName());
            // Each section starts with CLEAR_TOP, so an existing instance of it is brought forward
            // instead of stacked again.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
        // None of the hits logged during the clicks may mention AdMob.
        assertTrue(ShadowLog.getLogsForTag("GAv3").stream().noneMatch(hit -> hit.msg.contains("AdMob")));
    }

    @Test
    public void sectionShowsDropDownAndHomeReturnsToDashboard() {
        ActivityController<Website127665> controller = Robolectric.buildActivity(Website127665.class).setup();
        Website127665 site = controller.get();
        ActionBar ab = site.getSupportActionBar();
        // This screen is entry 1 of its own drop-down.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, ab.getNavigationMode());
        assertEquals(1, ab.getSelectedNavigationIndex());

        // The selection is handled through a posted callback, so the looper is idled before
        // checking.
        ab.setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Website286200.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());

        shadowOf(site).clickMenuItem(android.R.id.home);
        assertEquals(Dashboard_000.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
        shadowOf(site).clickMenuItem(R.id.about);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenHitsAreSentUntilTheStoredOptOutAtTheNextStart() throws Exception {
        launch().pause().stop();
        // One launch up to stop logs exactly one hit, and it names the dashboard.
        assertEquals(1, ShadowLog.getLogsForTag("GAv3").size());
        assertTrue(ShadowLog.getLogsForTag("GAv3").get(0).msg.contains("Dashboard_000"));

        // "Send usage statistics" was unchecked in an earlier run: only the stored flag is off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_analytics", false).commit();
        ShadowLog.clear();
        launch().pause().stop();
        assertTrue(ShadowLog.getLogsForTag("GAv3").isEmpty());
    }

    @Test
    public void rules() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2048;
        options.outHeight = 1536;
        // An image twice the requested width (2048 against 1024) must be sampled by 2 even though
        // its height (1536) is less than twice; at 2 it decodes to 1024×768.
        assertEquals(2, TextureSizeHelper.calculateInSampleSize(options, 1024, 1024));

        android.app.Application app = RuntimeEnvironment.getApplication();
        // Podcast4560 is entry 4, as in the sections array above. A class that is not in the
        // drop-down gives -1, and the title for -1 falls back to the app name.
        assertEquals(4, ActionBarHelper.getListPosition(app, "com.mivorio.dev86290.app252984.Podcast4560"));
        assertEquals(-1, ActionBarHelper.getListPosition(app, Dashboard_000.class.getName()));
        assertEquals(app.getString(R.string.app_name), ActionBarHelper.getTitle(app, -1));
    }
}
