package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mivorio.dev86290.app252984.server.YouTubeApiHandler;
import com.mivorio.dev86290.app252984.server.YouTubeUrlHook;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HttpClientTestRunner.class)
public class YouTubeSyncTest {
    private static final String API = "https://www.googleapis.com/youtube/v3/";
    private HttpServer server;
    private ContentResolver resolver;
    private YouTubeFeedFetcher fetcher;

    @Before
    public void startStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/youtube/", new YouTubeApiHandler(new File("stubs/server/data/youtube")));
        server.start();
        YouTubeUrlHook.install("http://localhost:" + server.getAddress().getPort());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        fetcher = new YouTubeFeedFetcher(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    private List<String> videos(long channelId) {
        List<String> ids = new ArrayList<>();
        Cursor c = resolver.query(EntryColumns.ENTRIES_LIST_URI, null, "channel_id=?", new String[] { String.valueOf(channelId) }, null);
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndexOrThrow("video_id")));
        }
        c.close();
        return ids;
    }

    private String error(boolean synced) {
        assertFalse(synced);
        return fetcher.errorMessage.substring(fetcher.errorMessage.lastIndexOf(' ') + 1);
    }

    /** Runs the screen's sync task on a feed, as the screen's worker thread does, and gives the channel's videos. */
    private List<String> sync(String feed, long channelId) {
        new YouTubeSyncTask(Robolectric.buildActivity(Youtube55621.class).get(), API + feed, channelId).run();
        return videos(channelId);
    }

    @Test
    public void eachFeedKindFillsItsChannel() {
        assertEquals(List.of("vid00000002", "vid00000001", "vid00000005"), sync("search?q=harbour&key=standin-key", 1));
        assertEquals(List.of("vid00000005", "vid00000004"), sync("playlistItems?playlistId=PLharbour00000000000000001&key=standin-key", 2));
        // channel uploads: the username's uploads playlist
        assertEquals(List.of("vid00000003", "vid00000002", "vid00000001"), sync("channels?forUsername=standinchannel&key=standin-key", 3));

        Cursor c = resolver.query(EntryColumns.ENTRIES_URI, null, "video_id=?", new String[] { "vid00000001" }, "channel_id");
        c.moveToFirst();
        assertEquals("Morning at the harbour", c.getString(c.getColumnIndexOrThrow("title")));
        assertEquals("2014-03-01T10:00:00.000Z", c.getString(c.getColumnIndexOrThrow("pubdate")));
        assertTrue(c.getString(c.getColumnIndexOrThrow("thumb")).endsWith("/youtube/vi/vid00000001/default.jpg"));
        c.close();
    }

    @Test
    public void missingQueryOrKeyAndServiceErrorsGiveTheirCodes() throws Exception {
        assertEquals("(52)", error(fetcher.syncSearchResults(Uri.parse(API + "search?key=standin-key"), 1, resolver)));
        assertEquals("(52)", error(fetcher.syncSearchResults(Uri.parse(API + "search?q=harbour"), 1, resolver)));
        assertEquals("(53)", error(fetcher.syncSearchResults(Uri.parse(API + "search?q=harbour&key=wrong"), 1, resolver)));
        assertEquals("(54)", error(fetcher.syncPlaylistItems(Uri.parse(API + "playlistItems?playlistId=PLnone&key=standin-key"), 1, resolver)));
        assertEquals("(57)", error(fetcher.syncPlaylistItems(Uri.parse(API + "playlistItems?playlistId=PLdrafts000000000000000001&key=standin-key"), 1, resolver)));
        assertEquals("(55)", error(fetcher.syncChannelUploads(Uri.parse(API + "channels?forUsername=nobody&key=standin-key"), 1, resolver)));
        assertTrue(videos(1).isEmpty());
        // an error page that is not the API's JSON (here: a server without the API) is a plain failure
        YouTubeUrlHook.install("http://localhost:" + server.getAddress().getPort() + "/elsewhere");
        assertEquals("(99)", error(fetcher.syncSearchResults(Uri.parse(API + "search?q=harbour&key=standin-key"), 1, resolver)));
    }

    @Test
    public void channelsPastTwoHundredEntriesKeepTheirNewestHundred() {
        ContentValues channel = new ContentValues();
        channel.put("title", "busy");
        channel.put("link", "busy");
        long channelId = ContentUris.parseId(resolver.insert(ChannelColumns.CHANNELS_URI, channel));
        for (int i = 0; i < 250; i++) {
            ContentValues entry = new ContentValues();
            entry.put("channel_id", channelId);
            entry.put("video_id", "v" + i);
            entry.put("pubdate", String.format("2014-01-01T00:%02d:%02d.000Z", i / 60, i % 60));
            entry.put("thumb", "http://localhost/t" + i);
            resolver.insert(EntryColumns.ENTRIES_URI, entry);
        }
        // the provider prunes as it starts with the app
        Robolectric.setupContentProvider(YouTubeFeedProvider.class);
        List<String> kept = videos(channelId);
        assertEquals(100, kept.size());
        assertEquals("v249", kept.get(0));
        assertEquals("v150", kept.get(99));
    }
}
