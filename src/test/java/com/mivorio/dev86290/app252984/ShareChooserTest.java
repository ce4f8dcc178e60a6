/*
 * Tests the dashboard's share chooser and the ranking model behind it. Before each test, three
 * activities that accept plain-text ACTION_SEND are registered with Robolectric's package manager,
 * so the model resolves exactly those three targets. One test drives the chooser's popup and
 * default button. The others call PackageRanker and RankingContext directly; RankingContext keeps
 * its choices in a history file named by the test.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(HttpClientTestRunner.class)
public class ShareChooserTest {
    private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Send");
    private static final ComponentName CHAT = new ComponentName("org.example.chat", "org.example.chat.Send");
    private static final ComponentName NOTES = new ComponentName("org.example.notes", "org.example.notes.Send");

    @Before
    public void registerShareTargets() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // Adding an activity is not enough to resolve it: the filter is what matches ACTION_SEND
        // with type text/plain.
        for (ComponentName target : new ComponentName[] {MAIL, CHAT, NOTES}) {
            pm.addActivityIfNotPresent(target);
            pm.addIntentFilterForActivity(target, filter);
        }
    }

    /**
     * Depth-first search in child order; returns the first ActivityChooserView found, or null if
     * the tree has none.
     */
    private static ActivityChooserView findChooser(View view) {
        if (view instanceof ActivityChooserView) {
            return (ActivityChooserView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActivityChooserView found = findChooser(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets a ResolveInfo be compared with the component of a started intent, or across model
     * instances where the ResolveInfo objects differ.
     */
    private static ComponentName nameOf(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void dashboardShareActionStartsTheChosenTarget() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ActivityChooserView chooser = findChooser(dashboard.getWindow().getDecorView());
        assertNotNull(chooser);
        // All three targets registered in registerShareTargets, and no more.
        assertEquals(3, chooser.adapter.getDataModel().getActivityCount());

        chooser.expandActivityOverflowButton.performClick();
        ListView list = chooser.getPopup().getListView();
        // The row is read before the click, because the click can change the order the list shows.
        ResolveInfo target = (ResolveInfo) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals(dashboard.getString(R.string.share_text), started.getStringExtra(Intent.EXTRA_TEXT));
        // The started intent names exactly the chosen row's activity.
        assertEquals(nameOf(target), started.getComponent());
        // The choice is now the default, on the chooser's own button.
        assertSame(target, chooser.adapter.getDefaultActivity());
        assertEquals(View.VISIBLE, chooser.defaultActivityButton.getVisibility());

        // A long press on the default button lists the targets to pick a new default from.
        chooser.defaultActivityButton.performLongClick();
        list = chooser.getPopup().getListView();
        ResolveInfo picked = (ResolveInfo) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertSame(picked, chooser.adapter.getDefaultActivity());
    }

    /**
     * A bare ResolveInfo with only package and class names, enough to match history records by
     * component.
     */
    private static AppEntry entry(ComponentName name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name.getPackageName();
        info.activityInfo.name = name.getClassName();
        return new AppEntry(info);
    }

    private static TrackEntry track(ComponentName name) {
        // Every record has time 0 and weight 1.0f, so only the order and count of the records
        // decide the weights.
        return new TrackEntry(name, 0L, 1.0f);
    }

    @Test
    public void rankerWeighsChoicesWithDecayNewestFirst() {
        AppEntry mail = entry(MAIL), chat = entry(CHAT), notes = entry(NOTES);
        // A mutable list, because onResults sorts it in place; it starts in the reverse of the
        // expected order.
        List<AppEntry> apps = new ArrayList<AppEntry>(Arrays.asList(notes, chat, mail));
        PackageRanker ranker = new PackageRanker(null, (byte) 0);

        // More often beats more recently: 0.95 + 0.9025 against 1.
        ranker.onResults(apps, Arrays.asList(track(MAIL), track(MAIL), track(CHAT)));
        // Walking from the last record back: CHAT gets 1, then MAIL gets 0.95 and the next MAIL
        // 0.95 × 0.95 = 0.9025. That sums to 1.8525, so mail leads; notes has no record and stays
        // at 0.
        assertEquals(Arrays.asList(mail, chat, notes), apps);
        assertEquals(1.8525f, mail.weight, 1e-5f);
        assertEquals(0f, notes.weight, 0f);

        // Once each: the newest comes first; a record of an app no longer offered does not decay.
        ranker.onResults(apps, Arrays.asList(track(MAIL), track(CHAT), track(new ComponentName("gone", "gone.Send"))));
        // Weights are computed afresh on each call, so mail drops from 1.8525. The unmatched last
        // record leaves the factor at 1, so CHAT gets 1 and MAIL gets 0.95 rather than 0.9025.
        assertEquals(Arrays.asList(chat, mail, notes), apps);
        assertEquals(1f, chat.weight, 0f);
        assertEquals(0.95f, mail.weight, 1e-6f);
    }

    /**
     * Models given the same file name share their history; the intent decides which activities are
     * listed.
     */
    private static RankingContext model(String historyFile) {
        RankingContext model = new RankingContext(RuntimeEnvironment.getApplication(), historyFile);
        model.setIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        return model;
    }

    @Test
    public void choiceIsPersistedAndRankedByANewModel() {
        RankingContext model = model("test_history.xml");
        // Read before the choice, since choosing re-ranks the list.
        ResolveInfo last = model.getActivity(2);
        model.chooseActivity(2);
        assertSame(last, model.getDefaultActivity());

        // A new model on the same file reads the saved choice back, and its target ranks first;
        // names are compared because the instances differ. Another file name starts with no
        // history.
        RankingContext reread = model("test_history.xml");
        assertEquals(1, reread.getHistorySize());
        assertEquals(nameOf(last), nameOf(reread.getDefaultActivity()));
        assertEquals(0, model("other_history.xml").getHistorySize());
    }

    @Test
    public void setDefaultActivityMovesTheEntryToTheFront() {
        // After two choices of the first entry, setDefaultActivity(2) must still put the third
        // entry first.
        RankingContext model = model("default_history.xml");
        model.chooseActivity(0);
        model.chooseActivity(0);
        ResolveInfo third = model.getActivity(2);
        model.setDefaultActivity(2);
        assertSame(third, model.getDefaultActivity());
    }
}
