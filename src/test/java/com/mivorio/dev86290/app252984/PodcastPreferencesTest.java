/*
 * Shows that the play-mode preference decides whether Play streams the track's own source or first
 * puts it into services.cache and plays the cached file path. It also shows that the second
 * preference stops Google Analytics hits, which appear in the GAv3 log tag. The GoogleAnalytics
 * opt-out flag lives in a singleton that outlives the test, so it is cleared both before the test
 * and in the @After method.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(HttpClientTestRunner.class)
public class PodcastPreferencesTest {
    private final PodcastServices services = new PodcastServices();

    /**
     * Runs after every test, so a test that opts out, or fails before undoing it, does not leave
     * later tests without hits or with stopStandIn left undone.
     */
    @After
    public void stopStandIn() {
        services.stopStandIn();
        GoogleAnalytics.getInstance(null).setAppOptOut(false);
    }

    private Podcast4560_Episode playEpisode(Podcast4560 podcast, int index) {
        // The episode screen takes its playlist from the manager's static current playlist, so
        // this is set before the activity is built. TRACK_INDEX then picks the item that Play
        // starts.
        Podcast4560_PlaylistManager.setCurrentPlaylist(podcast.playlist);
        Podcast4560_Episode episode = Robolectric.buildActivity(Podcast4560_Episode.class,
                new Intent(podcast, Podcast4560_Episode.class).putExtra("TRACK_INDEX", index)).setup().get();
        services.run();
        episode.findViewById(R.id.play).performClick();
        services.run();
        return episode;
    }

    private static void clickPreference(PodcastPreferences preferences, int position) {
        ListView list = preferences.getListView();
        // Makes the row view through the adapter so that position counts preferences, not the rows
        // that happen to be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void playModeDecidesWhatPlayDoesAndTheOptOutStopsHits() throws Exception {
        GoogleAnalytics.getInstance(null).setAppOptOut(false);
        GAServiceManager.getInstance().setLocalDispatchPeriod(0);
        Podcast4560 podcast = services.startListOnStandIn();
        String first = podcast.playlist.getItem(0).getFileName();
        Podcast4560_Episode episode = playEpisode(podcast, 0);
        assertEquals(first, services.audio.getCurrentSource());
        // In the starting mode, Play uses the item's own source and nothing is cached.
        assertFalse(services.cache.isCached(first));

        shadowOf(episode).clickMenuItem(R.id.preferences);
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class,
                shadowOf(episode).getNextStartedActivity()).setup().get();
        PodcastServices.idle();
        // The first preference opens a choice dialog, and its second item (index 1) selects
        // DOWNLOAD.
        clickPreference(preferences, 0);
        PodcastServices.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PodcastServices.idle();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(services.app));

        // Clearing the log first means the following check only sees hits from this play.
        ShadowLog.clear();
        String second = podcast.playlist.getItem(1).getFileName();
        playEpisode(podcast, 1);
        assertTrue(services.cache.isCached(second));
        assertEquals(services.cache.getFilePath(second), services.audio.getCurrentSource());
        assertTrue(services.audio.isPlaying());
        // The hit log must contain the event-category parameter ec=Podcast Episode.
        assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(hit -> hit.msg.contains("&ec=Podcast Episode")));

        // Toggling the second preference opts out, so after the log is cleared, the third play
        // must leave no GAv3 entries.
        clickPreference(preferences, 1);
        ShadowLog.clear();
        playEpisode(podcast, 2);
        assertTrue(services.audio.isPlaying());
        assertTrue(ShadowLog.getLogsForTag("GAv3").isEmpty());
    }
}
