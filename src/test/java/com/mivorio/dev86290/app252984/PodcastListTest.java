/*
 * Checks how Podcast4560_PlaylistManager gets a playlist: the first start expands the track
 * resource arrays and saves Podcast4560_playlist.json, later starts load that file while it is
 * under 24 hours old, and refresh or a stale file expands again. Actions the manager handles are
 * recorded in services.handled, and its broadcasts are read back from the shadow application. The
 * manager keeps the current playlist statically, so tests call setCurrentPlaylist(null) before a
 * second start to make it go back to the file. It also checks Playlist navigation at the list ends
 * and the repeat button's cycle.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

@RunWith(HttpClientTestRunner.class)
public class PodcastListTest {
    /**
     * These action strings are compared with the broadcasts sent and with the actions recorded in
     * services.handled.
     */
    private static final String LOADED = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String NOT_LOADED = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String LOAD = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.LOAD";
    private static final String EXPAND = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.EXPAND";

    private final PodcastServices services = new PodcastServices();

    private Podcast4560 start() {
        ActivityController<Podcast4560> controller = Robolectric.buildActivity(Podcast4560.class).setup();
        services.run();
        return controller.get();
    }

    /**
     * Asks the adapter for a fresh view with no view to reuse, so any position works whether or
     * not the ListView has laid it out.
     */
    private static View row(Podcast4560 podcast, int position) {
        ListView list = podcast.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The last playlist-manager broadcast and its status. */
    private String lastManagerBroadcast() {
        // Walks from the newest broadcast backwards, so the most recent LOADED or NOT_LOADED wins.
        // When the status extra is missing, string concatenation turns it into "null". The method
        // returns null if neither broadcast was sent.
        java.util.List<Intent> sent = shadowOf(services.app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            String action = sent.get(i).getAction();
            if (LOADED.equals(action) || NOT_LOADED.equals(action)) {
                return action + " " + sent.get(i).getStringExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.STATUS");
            }
        }
        return null;
    }

    @Test
    public void firstStartExpandsAndSavesSecondLoadsTheFileRefreshExpandsAgain() {
        Podcast4560 podcast = start();
        assertTrue(services.handled.contains(EXPAND));
        assertTrue(new File(podcast.getFilesDir(), "Podcast4560_playlist.json").exists());
        assertEquals(3, podcast.getListAdapter().getCount());
        View row = row(podcast, 0);
        assertEquals("Episode 1: Welcome", text(row, R.id.title));
        assertEquals("1:35 - What this podcast is about.", text(row, R.id.description));
        assertTrue(text(row, R.id.date).length() > 0);
        Playlist expanded = podcast.playlist;

        // Clearing the static playlist and the recorded actions makes the second start go through
        // the manager again, with a clean record.
        Podcast4560_PlaylistManager.setCurrentPlaylist(null);
        services.handled.clear();
        Podcast4560 second = start();
        assertFalse(services.handled.contains(EXPAND));
        // A different object with the same expansion time shows that the playlist was read back
        // from the saved file rather than expanded again.
        assertNotSame(expanded, second.playlist);
        assertEquals(expanded.getExpandedTime(), second.playlist.getExpandedTime());
        assertEquals("Episode 3: Questions and answers", text(row(second, 2), R.id.title));

        Playlist loaded = second.playlist;
        // Refresh expands again even though a fresh file exists, so EXPAND is recorded and the
        // playlist object changes.
        shadowOf(second).clickMenuItem(R.id.refresh);
        services.run();
        assertTrue(services.handled.contains(EXPAND));
        assertNotSame(loaded, second.playlist);
        assertEquals(3, second.getListAdapter().getCount());
    }

    @Test
    public void expandRequestLackingAResourceIdEndsInAnErrorAndTheNextStartLoads() {
        start();
        String extra = "com.mivorio.dev86290.app252984.PlaylistManager.extra.";
        // Sends an expand request carrying only the files, titles and descriptions array ids, so
        // the manager records ERROR_EXPANDING. The next start then loads the file saved by the
        // first start.
        services.app.startService(new Intent(EXPAND, null, services.app, Podcast4560_PlaylistManager.class)
                .putExtra(extra + "FILES_RES_ID", R.array.Podcast4560_track_files)
                .putExtra(extra + "TITLES_RES_ID", R.array.Podcast4560_track_titles)
                .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.Podcast4560_track_descriptions));
        services.run();
        assertEquals(PlaylistLoadState.ERROR_EXPANDING, Podcast4560_PlaylistManager.readStatus(services.app));

        services.handled.clear();
        start();
        assertTrue(services.handled.contains(LOAD));
    }

    /** Makes the saved playlist as old as given, and returns the expansion time the file then holds. */
    private long ageSavedPlaylist(long hours) throws Exception {
        File file = new File(services.app.getFilesDir(), "Podcast4560_playlist.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        if (hours > 0) {
            json.put("expanded", System.currentTimeMillis() - hours * 3600000L);
            Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        }
        return json.getLong("expanded");
    }

    @Test
    public void savedPlaylistIsLoadedOnlyWithin24HoursOfItsExpansion() throws Exception {
        start();
        long expanded = ageSavedPlaylist(20);
        Podcast4560_PlaylistManager.setCurrentPlaylist(null);
        start();
        // 20 hours is within the 24-hour limit, so the file loads and the LOADED broadcast carries
        // no status extra.
        assertEquals(LOADED + " null", lastManagerBroadcast());
        // Saving the loaded playlist keeps its expansion time.
        assertEquals(expanded, ageSavedPlaylist(0));

        // 25 hours is past the limit, so the start expands again and sends NOT_LOADED with STALE.
        // All broadcasts are searched because the STALE one need not be the newest.
        ageSavedPlaylist(25);
        Podcast4560_PlaylistManager.setCurrentPlaylist(null);
        services.handled.clear();
        start();
        assertTrue(services.handled.contains(EXPAND));
        assertTrue(shadowOf(services.app).getBroadcastIntents().stream().anyMatch(i -> NOT_LOADED.equals(i.getAction())
                && "STALE".equals(i.getStringExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.STATUS"))));
    }

    @Test
    public void savedFileKeepsTheExpandedPlaylist() {
        Podcast4560 podcast = start();
        // Changes the current index and saves, and run() lets the write finish before the second
        // start reads the file back.
        podcast.playlist.setCurrentIndex(2);
        podcast.savePlaylist();
        services.run();
        Podcast4560_PlaylistManager.setCurrentPlaylist(null);
        Podcast4560 second = start();
        Playlist loaded = second.playlist;

        assertEquals(podcast.playlist.getId(), loaded.getId());
        assertEquals("Podcast4560", loaded.getFolder());
        assertEquals(Podcast4560.class.getName(), loaded.getOriginatorName());
        assertEquals(Podcast4560_Episode.class.getName(), loaded.getOriginatorClass());
        assertEquals(SortMode.MANUAL, loaded.getSortMode());
        assertEquals(2, loaded.getCurrentIndex());
        AudioItem item = loaded.getItem(1);
        assertEquals("http://localhost:8080/podcast/episode2.mp3", item.getFileName());
        assertEquals("Episode 2: Behind the scenes", item.getTitle());
        assertEquals(120, item.getDuration());
        assertEquals("2024-03-08", item.getPubDate());
        assertTrue(item.isDownloadable());
    }

    private Playlist playlist(RepeatMode repeatMode) {
        // Three asset tracks with empty descriptions, starting at index 0, so the navigation
        // asserts below count from the first track.
        Playlist playlist = new PlaylistExpander(services.app).setPath("Podcast4560/list").setRepeatMode(repeatMode)
                .addTracks(new String[] {"a", "b", "c"}, new String[] {"A", "B", "C"}, new String[] {"", "", ""},
                        new String[] {"asset", "asset", "asset"})
                .build();
        playlist.setCurrentIndex(0);
        return playlist;
    }

    @Test
    public void navigationStopsAtTheEndsUnlessRepeatingAll() {
        // Off: Prev at index 0 fails and stays put; manual then automatic Next reach index 2, and
        // a further automatic Next fails there.
        Playlist off = playlist(RepeatMode.OFF);
        assertFalse(off.moveToPrevious());
        assertEquals(0, off.getCurrentIndex());
        assertTrue(off.moveToNext(AdvanceMode.MANUAL));
        assertTrue(off.moveToNext(AdvanceMode.AUTOMATIC));
        assertFalse(off.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, off.getCurrentIndex());

        // All tracks: Prev from 0 wraps to 2, and an automatic Next from 2 wraps to 0.
        Playlist all = playlist(RepeatMode.ALL_TRACKS);
        assertTrue(all.moveToPrevious());
        assertEquals(2, all.getCurrentIndex());
        assertTrue(all.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, all.getCurrentIndex());

        // One track: an automatic Next returns true but stays on 0, while a manual Next still
        // moves to 1. Index 3 is past the three items, so getItem returns null.
        Playlist one = playlist(RepeatMode.ONE_TRACK);
        assertTrue(one.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, one.getCurrentIndex());
        assertTrue(one.moveToNext(AdvanceMode.MANUAL));
        assertEquals(1, one.getCurrentIndex());
        assertNull(one.getItem(3));
    }

    @Test
    public void repeatButtonCyclesFromTheCurrentMode() {
        Podcast4560 podcast = start();
        // The first click gives ONE_TRACK, so a fresh start is in OFF. Each click moves one step
        // along OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        View box = podcast.findViewById(R.id.indicator_repeat_box);
        box.performClick();
        assertEquals(RepeatMode.ONE_TRACK, podcast.playlist.getRepeatMode());
        box.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, podcast.playlist.getRepeatMode());
        box.performClick();
        assertEquals(RepeatMode.OFF, podcast.playlist.getRepeatMode());
    }
}
