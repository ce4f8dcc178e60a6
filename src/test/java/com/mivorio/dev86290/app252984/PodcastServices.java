/*
 * Runs the podcast screens' services inside Robolectric and does the system's part for them. The
 * constructor resets the current playlist, makes MediaPlayer accept sources, runs AsyncTasks
 * inline, mounts storage and binds the cache and audio services. After each action a test calls
 * run, which hands queued service starts to the matching service and idles the main looper between
 * them, so broadcasts and follow-up starts are delivered too. startListOnStandIn starts a local
 * HttpServer and points the saved playlist at its port. Tests share gate and refused with the
 * handlers to hold back responses or make sources unknown, and must call stopStandIn once the
 * server has been started.
 */
package com.mivorio.dev86290.app252984;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.mivorio.dev86290.app252984.server.PodcastFileHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the podcast area's services in a test: binds the audio cache and the audio service, hands
 * every started service intent to its service as the system would (FileDownloader downloads on its
 * own thread), and describes every audio source to MediaPlayer as a 60-second track, except those
 * refused. AsyncTasks run at once; external storage is mounted.
 */
final class PodcastServices {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioCacheService cache;
    final AudioService audio;
    final FileDownloader downloader;
    /** The stand-in web server once started; while gate is set, it answers only when it opens. */
    HttpServer server;
    /**
     * Volatile because the HttpServer's own thread reads it while the test thread sets or clears
     * it.
     */
    volatile CountDownLatch gate;
    /** Actions of the intents handed on so far. */
    final List<String> handled = new ArrayList<String>();
    /**
     * Sources the media info provider answers with null, so MediaPlayer treats them as unknown; a
     * test adds to it before the app prepares that source.
     */
    final Set<DataSource> refused = new HashSet<DataSource>();

    PodcastServices() {
        // The playlist is held statically, so clearing it stops a previous test's list from
        // carrying over into this one.
        Podcast4560_PlaylistManager.setCurrentPlaylist(null);
        // Every other source gets a duration of 60000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> refused.contains(source) ? null : new MediaInfo(60000, 0));
        // AsyncTask background work runs at once on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileDownloader is only created, never bound; it gets work only through run.
        downloader = Robolectric.buildService(FileDownloader.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // The cache's binder is returned only to binds whose intent matches this one, which has
        // the START action and names AudioCacheService explicitly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev86290.app252984.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        // AudioService is registered by component name, so any bind naming its class gets this
        // binder.
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(null));
        // Delivers whatever the services posted to the main looper while they were created.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers started service intents, and the broadcasts they cause, until none is left.
     */
    void run() {
        // Idling first lets pending main-thread tasks start their services before the queue is
        // read.
        idle();
        // The queue is read again on each pass, so services started while an intent is handled are
        // handled in the same call; the loop ends only when the queue is empty.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            // Every started intent must name its component explicitly, or this line fails.
            String service = intent.getComponent().getClassName();
            handled.add(intent.getAction());
            if (service.equals(Podcast4560_PlaylistManager.class.getName())) {
                // Each intent gets a new intent-service instance that handles it synchronously, so
                // the handling is finished before the next line runs.
                Robolectric.buildIntentService(Podcast4560_PlaylistManager.class, intent).create().handleIntent();
            } else if (service.equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, 0);
            } else if (service.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, 0);
            } else if (service.equals(FileDownloader.class.getName())) {
                // onStartCommand only queues the work on the downloader's own thread, so
                // finishDownloads waits for it. Intents for services not listed here are recorded
                // in handled and otherwise dropped.
                downloader.onStartCommand(intent, 0, 0);
                finishDownloads();
            } else if (service.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildIntentService(AudioCacheSaver.class, intent).create().handleIntent();
            } else if (service.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildIntentService(AudioCacheLoader.class, intent).create().handleIntent();
            }
            // Runs the broadcasts and posts that this intent caused, which may queue further
            // starts for the next pass.
            idle();
        }
    }

    /**
     * Long-presses the list's row and picks the entry of that title from the context menu it opens.
     */
    static void chooseInContextMenu(Podcast4560 podcast, int position, String title) {
        // getChildAt counts visible children, so position matches the list position only while the
        // list is scrolled to the top.
        podcast.getListView().getChildAt(position).performLongClick();
        // The long press is expected to show the context menu as the latest AlertDialog.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are compared by their exact toString text, case included.
            if (title.equals(entries.getItemAtPosition(i).toString())) {
                entries.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("The context menu offers no " + title);
    }

    /**
     * Taps the list's row and opens the episode screen that the tap starts.
     */
    Podcast4560_Episode openEpisode(Podcast4560 podcast, int position) {
        ListView list = podcast.getListView();
        // Same rule as above: the row must be among the visible children, at that index.
        list.performItemClick(list.getChildAt(position), position, position);
        // The tap must have started an activity; the episode screen is built from that intent and
        // taken through resume.
        Podcast4560_Episode episode = Robolectric.buildActivity(Podcast4560_Episode.class,
                shadowOf(podcast).getNextStartedActivity()).setup().get();
        // Delivers the service starts the episode screen made during setup.
        run();
        return episode;
    }

    /**
     * Waits until the downloader has handled every intent given to it, then delivers its broadcasts.
     */
    void finishDownloads() {
        // A marker posted to the downloader's looper runs only after every message queued before
        // it, so when it counts down, all earlier download intents have been handled.
        CountDownLatch done = new CountDownLatch(1);
        // Reads the private mServiceLooper field by reflection, so the downloader must keep a
        // field of exactly that name.
        new Handler((Looper) ReflectionHelpers.getField(downloader, "mServiceLooper")).post(done::countDown);
        try {
            // The result of await is not checked: after 10 seconds the method goes on either way.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * Starts the stand-in web server on a free port and opens the list on the packaged playlist as
     * saved there, its episode URLs naming that port (the app's own setting names port 8080).
     */
    Podcast4560 startListOnStandIn() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The folder path is relative to the working directory of the test run.
        PodcastFileHandler files = new PodcastFileHandler(new File("stubs/server/data/podcast"));
        server.createContext("/podcast/", exchange -> {
            // A local copy, so the latch that was checked for null is the one awaited. While a
            // gate is set, each request waits until it opens or 10 seconds pass; an interrupt
            // restores the flag and answers at once.
            CountDownLatch wait = gate;
            if (wait != null) {
                try {
                    wait.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            files.handle(exchange);
        });
        // With no executor set, requests run one at a time on the server's own thread, so a held
        // request also holds back the ones behind it.
        server.start();
        // The first launch makes the app write its playlist file, and destroying the activity
        // saves it; run after each step delivers the service starts the lifecycle causes.
        ActivityController<Podcast4560> first = Robolectric.buildActivity(Podcast4560.class).setup();
        run();
        first.pause().stop().destroy();
        run();
        File saved = new File(app.getFilesDir(), "Podcast4560_playlist.json");
        // Rewrites every occurrence in the UTF-8 text; with a chosen port of 51234, each episode
        // URL then names localhost:51234.
        Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
                .replace("localhost:8080", "localhost:" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
        // Clearing the static playlist makes the second activity load the rewritten file instead
        // of reusing the list already in memory.
        Podcast4560_PlaylistManager.setCurrentPlaylist(null);
        Podcast4560 podcast = Robolectric.buildActivity(Podcast4560.class).setup().get();
        run();
        return podcast;
    }

    /** The stand-in's URL of a file in its data folder. */
    String standIn(String name) {
        // Valid only after startListOnStandIn has set server.
        return "http://localhost:" + server.getAddress().getPort() + "/podcast/" + name;
    }

    void stopStandIn() {
        // The null check lets teardown call this in tests that never started the server; stop(0)
        // closes without waiting for open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }
}
