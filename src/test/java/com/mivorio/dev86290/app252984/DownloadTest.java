/*
 * Robolectric tests of podcast episode downloads through PodcastServices, which starts the podcast
 * list against a test server and runs queued service work with run(). Each test picks a context
 * menu or episode menu entry, runs the queued work, then checks the cache service's state, the
 * file on disk, the row's status text, toasts and the AudioCache broadcasts. The @After method
 * stops the server so each test starts a fresh one.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.mivorio.dev86290.app252984.server.PodcastFileHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(HttpClientTestRunner.class)
public class DownloadTest {
    /**
     * Prefix of the cache service's broadcast actions; cacheBroadcasts strips it, leaving names
     * such as STATUS_CHANGE, ERROR or DELETED.
     */
    private static final String BROADCAST = "com.mivorio.dev86290.app252984.AudioCache.broadcast.";

    /**
     * A new instance per test, since JUnit makes a new test object for each test method.
     */
    private final PodcastServices services = new PodcastServices();

    @After
    public void stopStandIn() {
        services.stopStandIn();
    }

    /**
     * Picks an entry by title on a list row, then runs the work it queued, so asserts see the
     * finished result.
     */
    private void contextItem(Podcast4560 podcast, String title, int position) {
        PodcastServices.chooseInContextMenu(podcast, position, title);
        services.run();
    }

    /**
     * Builds the row's view fresh from the adapter, so the text reflects the cache state now
     * rather than what was on screen.
     */
    private static String status(Podcast4560 podcast, int position) {
        ListView list = podcast.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.status)).getText().toString();
    }

    /**
     * Collects every broadcast the app has sent so far, keeping only cache actions; prefix plus
     * DELETED gives DELETED.
     */
    private List<String> cacheBroadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(services.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(BROADCAST)) {
                actions.add(intent.getAction().substring(BROADCAST.length()));
            }
        }
        return actions;
    }

    @Test
    public void listDownloadsAnEpisodeShowsItDownloadedAndDeletesIt() throws Exception {
        Podcast4560 podcast = services.startListOnStandIn();
        String uri = podcast.playlist.getItem(1).getFileName();
        // The episode's file name is its URL on the test server, which also keys the cache.
        assertEquals(services.standIn("episode2.mp3"), uri);

        contextItem(podcast, "Download", 1);
        // The downloaded bytes must equal the stub file the server sends.
        File file = new File(services.cache.getFilePath(uri));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/podcast/episode2.mp3").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals("Downloaded", status(podcast, 1));
        // Plain Download does not start playback.
        assertFalse(services.audio.isPlaying());

        contextItem(podcast, "Delete", 1);
        assertFalse(file.exists());
        assertFalse(services.cache.isCached(uri));
        // After deleting, the row's status goes back to empty.
        assertEquals("", status(podcast, 1));
        assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
        Podcast4560 podcast = services.startListOnStandIn();
        contextItem(podcast, "Download and play", 2);
        String uri = podcast.playlist.getItem(2).getFileName();
        assertTrue(services.cache.isCached(uri));
        assertTrue(services.audio.isPlaying());
        // Download and play starts the audio at the chosen index with the cached file path as its
        // source, not the URL.
        assertEquals(2, services.audio.getCurrentIndex());
        assertEquals(services.cache.getFilePath(uri), services.audio.getCurrentSource());
        assertEquals("Playing", status(podcast, 2));
    }

    @Test
    public void episodeScreenDownloadsDeletesAndShowsADownloadError() throws Exception {
        Podcast4560 podcast = services.startListOnStandIn();
        Podcast4560_Episode episode = services.openEpisode(podcast, 0);
        shadowOf(episode).clickMenuItem(R.id.download);
        services.run();
        String uri = podcast.playlist.getItem(0).getFileName();
        assertTrue(services.cache.isCached(uri));
        assertEquals("Downloaded", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());

        // Builds the episode menu by hand so the visibility set in onPrepareOptionsMenu can be
        // read: a cached episode offers Delete and hides Download.
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.delete).isVisible());
        assertFalse(menu.findItem(R.id.download).isVisible());

        File file = new File(services.cache.getFilePath(uri));
        shadowOf(episode).clickMenuItem(R.id.delete);
        services.run();
        assertFalse(file.exists());
        assertFalse(services.cache.isCached(uri));
        assertEquals("Deleted", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());

        // The server no longer holds the file and answers with its 404 page.
        services.server.removeContext("/podcast/");
        // The new handler serves from a folder without the file, and the download fails on content
        // type with no file kept; the status shows the message with Error: in front.
        services.server.createContext("/podcast/", new PodcastFileHandler(new File("stubs/server/data/none")));
        shadowOf(episode).clickMenuItem(R.id.download);
        services.run();
        assertEquals("Error: Unacceptable content-type.", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void cacheMapDefaultsAndStateChanges() {
        AudioCacheMap map = new AudioCacheMap();
        // An unknown URL reads as state NONE, progress -1 and an empty path, and is not counted as
        // contained.
        assertEquals(CacheState.NONE, map.getStatus("http://a/1.mp3"));
        assertEquals(-1, map.getProgress("http://a/1.mp3"));
        assertEquals("", map.getFilePath("http://a/1.mp3"));
        assertFalse(map.contains("http://a/1.mp3"));

        List<String> changes = new ArrayList<String>();
        // setProgress 5000 makes the URL known without a listener call; updateItem to 7000 and
        // PAUSED, then setStatus QUEUED on another URL, give exactly two calls.
        map.setListener((uri, state) -> changes.add(uri + " " + state));
        map.setProgress("http://a/1.mp3", 5000);
        assertTrue(map.contains("http://a/1.mp3"));
        map.updateItem("http://a/1.mp3", 7000, CacheState.PAUSED);
        map.setStatus("http://a/2.mp3", CacheState.QUEUED);
        assertEquals(7000, map.getProgress("http://a/1.mp3"));
        assertEquals("[http://a/1.mp3 PAUSED, http://a/2.mp3 QUEUED]", changes.toString());

        // NONE and READY have empty labels, so a row in either state shows no status.
        assertEquals("", CacheState.NONE.getLabel(services.app));
        assertEquals("", CacheState.READY.getLabel(services.app));
        assertEquals("Queued", CacheState.QUEUED.getLabel(services.app));

        // The service announces its map's changes.
        services.cache.setStatus("http://a/3.mp3", CacheState.DOWNLOADED);
        // The newest broadcast is last in the list, and it carries the state name and the URL as
        // extras.
        Intent change = shadowOf(services.app).getBroadcastIntents().get(shadowOf(services.app).getBroadcastIntents().size() - 1);
        assertEquals(BROADCAST + "STATUS_CHANGE", change.getAction());
        assertEquals("DOWNLOADED", change.getStringExtra("com.mivorio.dev86290.app252984.extra.STATUS"));
        assertEquals("http://a/3.mp3", change.getStringExtra("com.mivorio.dev86290.app252984.extra.FILE"));
    }

    @Test
    public void cacheServiceStartedWithoutAnActionDoesNothing() {
        // An intent with no action must send no cache broadcast at all.
        services.app.startService(new Intent(services.app, AudioCacheService.class));
        services.run();
        assertTrue(cacheBroadcasts().isEmpty());
    }

    @Test
    public void cacheIsSavedWhenTheCacheServiceEndsAndLoadedOnTheNextStart() throws Exception {
        Podcast4560 podcast = services.startListOnStandIn();
        String uri = podcast.playlist.getItem(1).getFileName();
        contextItem(podcast, "Download", 1);
        // onDestroy is called by hand so the map is saved; a new PodcastServices and a freshly
        // built list then read it back.
        services.cache.onDestroy();
        services.run();

        PodcastServices next = new PodcastServices();
        Podcast4560 restarted = Robolectric.buildActivity(Podcast4560.class).setup().get();
        next.run();
        assertTrue(next.cache.isCached(uri));
        assertEquals("Downloaded", status(restarted, 1));
    }

    @Test
    public void cancelDownloadEntryEndsTheDownloadWithNoFileAndNoError() throws Exception {
        Podcast4560 podcast = services.startListOnStandIn();
        String uri = podcast.playlist.getItem(0).getFileName();
        // A latch of one is set on services before the download starts and counted down only after
        // the cancel is queued.
        services.gate = new CountDownLatch(1);
        PodcastServices.chooseInContextMenu(podcast, 0, "Download");
        // onStartCommand is called directly with start ids 1 and 2, so the cancel intent reaches
        // the same downloader while the first download runs.
        services.downloader.onStartCommand(shadowOf(services.app).getNextStartedService(), 0, 1);
        // Polls up to 500 times at 10 ms, about 5 s, for DOWNLOADING, idling the main looper each
        // time.
        for (int i = 0; i < 500 && services.cache.getStatus(uri) != CacheState.DOWNLOADING; i++) {
            Thread.sleep(10);
            PodcastServices.idle();
        }
        assertEquals(CacheState.DOWNLOADING, services.cache.getStatus(uri));

        PodcastServices.chooseInContextMenu(podcast, 0, "Cancel download");
        services.downloader.onStartCommand(shadowOf(services.app).getNextStartedService(), 0, 2);
        services.gate.countDown();
        services.finishDownloads();
        // A cancelled download leaves state CANCELLED, no cached entry, no file and no ERROR
        // broadcast.
        assertEquals(CacheState.CANCELLED, services.cache.getStatus(uri));
        assertFalse(services.cache.isCached(uri));
        assertFalse(new File(services.cache.getFilePath(uri)).exists());
        assertFalse(cacheBroadcasts().contains("ERROR"));
    }

    @Test
    public void refusedMimeTypeIsAnErrorShownOnTheList() throws Exception {
        services.startListOnStandIn();
        // The server answers a file it does not hold with an HTML page.
        String uri = services.standIn("episode4.mp3");
        // The server lacks episode4.mp3, so download(uri, false, false) ends in ERROR with no file
        // and the content-type toast.
        services.cache.download(uri, false, false);
        services.run();
        assertEquals(CacheState.ERROR, services.cache.getStatus(uri));
        assertFalse(new File(services.cache.getFilePath(uri)).exists());
        assertEquals("Unacceptable content-type.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAFileNotInTheCacheDoesNothingAndDeletingNeedsNoNetwork() throws Exception {
        services.startListOnStandIn();
        // Deleting an uncached URL returns false and sends no DELETED broadcast.
        assertFalse(services.cache.deleteCachedFile(services.standIn("episode1.mp3")));
        services.run();
        assertFalse(cacheBroadcasts().contains("DELETED"));

        String uri = services.standIn("episode3.mp3");
        services.cache.download(uri, false, false);
        services.run();
        File file = new File(services.cache.getFilePath(uri));
        assertTrue(file.exists());
        // With no active network a new download is refused with false, but deleting a cached file
        // still succeeds.
        shadowOf((ConnectivityManager) services.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(services.cache.download(services.standIn("episode1.mp3"), false, false));
        assertTrue(services.cache.deleteCachedFile(uri));
        services.run();
        assertFalse(file.exists());
        assertTrue(cacheBroadcasts().contains("DELETED"));
    }
}
