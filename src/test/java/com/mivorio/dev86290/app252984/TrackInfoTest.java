/*
 * Tests the podcast list's track-information dialog and share action, using the PodcastServices
 * harness and the local HTTP server it starts. Context-menu actions are chosen by group id through
 * a RoboMenuItem, and run then delivers the service work they start. Dialog fields are read from
 * the latest dialog, with hidden ones as "(hidden)". Tags of downloaded files come from
 * ShadowMediaMetadataRetriever, and the server is stopped after every test.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(HttpClientTestRunner.class)
public class TrackInfoTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets fresh services.
     */
    private final PodcastServices services = new PodcastServices();

    @After
    public void stopStandIn() {
        services.stopStandIn();
    }

    private void contextItem(Podcast4560 podcast, int group, int position) {
        // The handler gets the row position as the item id and the action as the group id.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        podcast.onContextItemSelected(item);
        services.run();
    }

    /** The groups of the entries the row's context menu offers. */
    private static List<Integer> contextMenuGroups(Podcast4560 podcast, int position) {
        List<Integer> groups = new ArrayList<Integer>();
        // A dynamic proxy acts as the ContextMenu and records the group of each four-argument add.
        // Calls that return ContextMenu get the proxy back so chained calls still work; all others
        // return null.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 4) {
                        groups.add((Integer) args[0]);
                    }
                    return method.getReturnType() == ContextMenu.class ? proxy : null;
                });
        ListView list = podcast.getListView();
        // The row comes straight from the adapter, so no layout is needed.
        View row = list.getAdapter().getView(position, null, list);
        podcast.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, position, position));
        return groups;
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = (TextView) dialog.findViewById(id);
        // Reporting hidden fields separately tells an empty visible field apart from a hidden one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    @Test
    public void downloadedEpisodeShowsItsTagsAndShareSendsTheTrack() throws Exception {
        Podcast4560 podcast = services.startListOnStandIn();
        contextItem(podcast, 12, 0);
        // Metadata is keyed by the item's file name with no headers, so the app must open the file
        // the same way for the artist to be found.
        String uri = podcast.playlist.getItem(0).getFileName();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(uri, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Podcast Team");

        assertTrue(contextMenuGroups(podcast, 0).contains(6));
        contextItem(podcast, 6, 0);
        assertEquals("Episode 1: Welcome", dialogText(R.id.title_text));
        assertEquals("The Podcast Team", dialogText(R.id.artist_text));
        assertEquals("(hidden)", dialogText(R.id.album_text));
        assertEquals("What this podcast is about.", dialogText(R.id.description_text));

        contextItem(podcast, 4, 0);
        Intent send = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Listening to Episode 1: Welcome (Mar 1, 2024) " + uri, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The list, given a playlist of a live stream on the stand-in and a packaged file that is not there. */
    private Podcast4560 liveStreamAndAsset() throws Exception {
        Podcast4560 podcast = services.startListOnStandIn();
        // Replaces the loaded playlist with two tracks: a live stream on the local server and a
        // packaged asset that does not exist.
        podcast.playlist = new PlaylistExpander(services.app).setPath("Podcast4560/test")
                .addTracks(new String[] {services.standIn("live"), "jingle.mp3"}, new String[] {"Studio", "Jingle"},
                        new String[] {"Live.", "A jingle."}, new String[] {"live_stream", "asset"}).build();
        return podcast;
    }

    @Test
    public void liveStreamShowsTheServersStatusAndNoneWhenItIsDown() throws Exception {
        Podcast4560 podcast = liveStreamAndAsset();
        contextItem(podcast, 6, 0);
        // The dialog joins its lines with the platform line separator.
        String newline = System.getProperty("line.separator");
        assertEquals("Studio" + newline + newline + "The Podcast Team - Live from the studio", dialogText(R.id.title_text));
        assertEquals("Online" + newline + "Listeners: 12 (10 unique)" + newline + "Peak listeners: 25" + newline
                + "Maximum listeners: 100" + newline + "Bitrate: 128 kbit/s", dialogText(R.id.shoutcast_text));

        // With the server stopped, the status request for the same stream fails.
        services.stopStandIn();
        // Under Robolectric a managed dialog is prepared only when it is created.
        podcast.removeDialog(2);
        // The same live-stream item again, now with the status request failing.
        contextItem(podcast, 6, 0);
        assertEquals("Studio", dialogText(R.id.title_text));
        assertEquals("(hidden)", dialogText(R.id.shoutcast_text));
    }

    @Test
    public void unreadableAssetShowsOnlyTheItemsOwnText() throws Exception {
        Podcast4560 podcast = liveStreamAndAsset();
        contextItem(podcast, 6, 1);
        assertEquals("Jingle", dialogText(R.id.title_text));
        assertEquals("(hidden)", dialogText(R.id.artist_text));
        assertEquals("A jingle.", dialogText(R.id.description_text));
        // Both fields null show that no lookup was left pending for the asset.
        assertEquals(null, podcast.trackInfoTask);
        assertEquals(null, podcast.trackInfoItem);
    }
}
