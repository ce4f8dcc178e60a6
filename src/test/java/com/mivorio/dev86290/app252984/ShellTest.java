package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.CheckBoxPreference;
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
        GoogleAnalytics.getInstance(null).setAppOptOut(false);
        GAServiceManager.getInstance().setLocalDispatchPeriod(0);
        ShadowLog.clear();
    }

    private static Dashboard_000 startDashboard() {
        return Robolectric.buildActivity(Dashboard_000.class).setup().get();
    }

    private static ListView layOut(Dashboard_000 dashboard) {
        android.view.View root = dashboard.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return dashboard.getListView();
    }

    @Test
    public void dashboardListsSectionsWithIconsOverTheBackground() throws Exception {
        Dashboard_000 dashboard = startDashboard();
        ListView list = layOut(dashboard);
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        assertEquals(titles.length, list.getAdapter().getCount());
        assertEquals(titles[0], ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        for (int i = 0; i < 50 && ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());
        assertNotNull(((ImageView) dashboard.findViewById(R.id.background_image)).getDrawable());
        assertEquals(dashboard.getString(R.string.app_name), dashboard.getSupportActionBar().getTitle());
    }

    @Test
    public void rowOpensItsSectionAtOnce() {
        Dashboard_000 dashboard = startDashboard();
        ListView list = layOut(dashboard);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Website127670.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void sectionShowsDropDownAndHomeReturnsToDashboard() {
        ActivityController<Website127665> controller = Robolectric.buildActivity(Website127665.class).setup();
        Website127665 site = controller.get();
        ActionBar ab = site.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, ab.getNavigationMode());
        assertEquals(1, ab.getSelectedNavigationIndex());

        ab.setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Website286200.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());

        shadowOf(site).clickMenuItem(android.R.id.home);
        assertEquals(Dashboard_000.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
        shadowOf(site).clickMenuItem(R.id.about);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenHitsAreSentUntilTheOptOut() {
        ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("GAv3").get(0).msg.contains("Dashboard_000"));

        new OptOutPreferenceListener(null).onPreferenceChange(new CheckBoxPreference(RuntimeEnvironment.getApplication()), false);
        ShadowLog.clear();
        controller.start().resume().pause().stop();
        assertTrue(ShadowLog.getLogsForTag("GAv3").isEmpty());
    }

    @Test
    public void deferredNavigationRunsAtOnceWithoutInterstitial() {
        final boolean[] ran = {false};
        ActivityLifecycleHooks.runDeferred(startDashboard(), new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        assertTrue(ran[0]);
    }

    @Test
    public void rules() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2048;
        options.outHeight = 1536;
        assertEquals(2, TextureSizeHelper.calculateInSampleSize(options, 1024, 1024));

        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals(4, ActionBarHelper.getTitleResId(app, "com.mivorio.dev86290.app252984.Podcast4560"));
        assertEquals(-1, ActionBarHelper.getTitleResId(app, Dashboard_000.class.getName()));
        assertEquals(app.getString(R.string.app_name), ActionBarHelper.getTitle(app, -1));
    }
}
