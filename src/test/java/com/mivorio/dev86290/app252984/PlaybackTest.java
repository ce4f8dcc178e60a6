/*
 * Runs the list screen (Podcast4560) and the episode screen through Robolectric and checks what
 * the player, the playlist and the shown text do after each user action. Each action is followed
 * by services.run() so that pending service work finishes before the asserts read state. Played
 * time is simulated by idling the main looper, so positions such as "0:04" come from the seconds
 * passed to listen. The track numbers and titles assume the three-episode playlist that a fresh
 * start builds.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(HttpClientTestRunner.class)
public class PlaybackTest {
    /**
     * Added to services.refused in one test so that playing the third row fails.
     */
    private static final String EPISODE_3 = "http://localhost:8080/podcast/episode3.mp3";

    /**
     * JUnit makes a new test object for each test method, so every test starts with its own
     * services.
     */
    private final PodcastServices services = new PodcastServices();

    private Podcast4560 startList() {
        // setup() runs create, start and resume; the following run() lets the playlist load so
        // that list rows exist before a test reads them.
        Podcast4560 podcast = Robolectric.buildActivity(Podcast4560.class).setup().get();
        services.run();
        return podcast;
    }

    /** A row's view as the list shows it. */
    private static View row(Podcast4560 podcast, int position, int id) {
        // getChildAt counts laid-out children, so this only works for rows the ListView has
        // already drawn.
        return podcast.getListView().getChildAt(position).findViewById(id);
    }

    private static String rowText(Podcast4560 podcast, int position, int id) {
        return ((TextView) row(podcast, position, id)).getText().toString();
    }

    /**
     * Chooses Stream from the row's context menu, then runs pending work so playback has really
     * started before the caller asserts.
     */
    private void stream(Podcast4560 podcast, int position) {
        PodcastServices.chooseInContextMenu(podcast, position, "Stream");
        services.run();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(android.app.Activity activity, int id) {
        // The follow-up run() passes the resulting command on to services.audio before the caller
        // checks it.
        activity.findViewById(id).performClick();
        services.run();
    }

    private static void listen(long seconds) {
        // idleFor moves the main looper's clock forward and runs every task that falls due, so
        // progress updates and end-of-track callbacks fire as if that much audio had played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void listStreamsSkipsPausesAndStopsWithTheRowsFollowing() {
        Podcast4560 podcast = startList();
        stream(podcast, 0);
        assertTrue(services.audio.isPlaying());
        assertEquals(PlaybackState.Playing, podcast.playlist.getPlayerState());
        assertEquals("Streaming", rowText(podcast, 0, R.id.status));

        listen(4);
        click(podcast, R.id.next);
        assertEquals(1, podcast.playlist.getCurrentIndex());
        assertTrue(services.audio.isPlaying());
        // Moving on pauses the old row at its position: 4 s of the first track's 1:35 (95 s) is
        // about 4.2%, shown as 4%.
        assertEquals("Paused at 0:04 (4%)", rowText(podcast, 0, R.id.status));

        listen(3);
        click(podcast, R.id.prev);
        assertEquals(0, services.audio.getCurrentIndex());
        // The second row keeps its own position: 3 s of its 2:00 (120 s) is 2.5%, shown as 2%,
        // while playback goes back to index 0.
        assertEquals("Paused at 0:03 (2%)", rowText(podcast, 1, R.id.status));

        // Pause comes before stop so that both the Paused and the Stopped player states are
        // checked in turn.
        click(podcast, R.id.pause);
        assertEquals(PlaybackState.Paused, podcast.playlist.getPlayerState());
        click(podcast, R.id.stop);
        assertTrue(services.audio.isStopped());
        assertEquals(PlaybackState.Stopped, podcast.playlist.getPlayerState());

        // Stopped, next only moves the current track; the state broadcast redraws its marker.
        click(podcast, R.id.next);
        assertEquals(View.INVISIBLE, row(podcast, 0, R.id.play_marker).getVisibility());
        assertEquals(View.VISIBLE, row(podcast, 1, R.id.play_marker).getVisibility());
    }

    @Test
    public void episodeScreenShowsItsEpisodeAndFollowsPlayPauseSeekRewindNextAndStop() {
        Podcast4560 podcast = startList();
        // Opens the second row (index 1), so the screen shows "2 of 3" and that episode's 2:00
        // length before anything plays.
        Podcast4560_Episode episode = services.openEpisode(podcast, 1);
        assertEquals("Episode 2: Behind the scenes", text(episode, R.id.title_text));
        assertEquals("2 of 3", text(episode, R.id.track_text));
        assertEquals("How the show is made.", text(episode, R.id.description_text));
        assertEquals("2:00", text(episode, R.id.time_total));

        click(episode, R.id.play);
        assertTrue(services.audio.isPlaying());
        assertEquals(1, services.audio.getCurrentIndex());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
        assertEquals("Streaming", text(episode, R.id.status_text));

        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would; 30000 is in
        // milliseconds, so the time label reads 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        services.run();
        assertEquals(30000, services.audio.getPosition());
        assertEquals("0:30", text(episode, R.id.time_current));

        click(episode, R.id.pause);
        assertTrue(services.audio.isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        assertEquals("Paused", text(episode, R.id.status_text));

        // Rewind is an options-menu item rather than a view, so it goes through clickMenuItem and
        // needs its own run() afterwards.
        shadowOf(episode).clickMenuItem(R.id.rewind);
        services.run();
        assertEquals(0, services.audio.getPosition());
        assertEquals("0:00", text(episode, R.id.time_current));

        click(episode, R.id.play);
        // The asserts rely on 61 simulated seconds from 0:00 reaching the end of the track as
        // services.audio plays it, so the screen moves on to the third episode.
        listen(61);
        assertEquals("Episode 3: Questions and answers", text(episode, R.id.title_text));
        assertEquals("3 of 3", text(episode, R.id.track_text));

        shadowOf(episode).clickMenuItem(R.id.stop);
        services.run();
        assertTrue(services.audio.isStopped());
    }

    @Test
    public void episodeScreenOpenedWithoutATrackOffersNoDownload() {
        startList();
        Podcast4560_Episode episode = Robolectric.buildActivity(Podcast4560_Episode.class,
                new Intent(services.app, Podcast4560_Episode.class)).setup().get();
        services.run();
        // The menu is built by hand and the create and prepare callbacks are called in the order
        // the framework uses, because prepare is what decides visibility.
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.download).isVisible());
    }

    @Test
    public void episodeScreenPlaysAnExternalTrackPressedBeforeTheCacheConnects() {
        Podcast4560 podcast = startList();
        podcast.playlist = new PlaylistExpander(services.app).setPath("Podcast4560/test").addTracks(
                new String[] {"/sdcard/Music/jingle.mp3"}, new String[] {"Jingle"}, new String[] {"A jingle."},
                new String[] {"external"}).build();
        podcast.getListView().performItemClick(podcast.getListView().getChildAt(0), 0, 0);
        Podcast4560_Episode episode = Robolectric.buildActivity(Podcast4560_Episode.class,
                shadowOf(podcast).getNextStartedActivity()).create().start().get();
        click(episode, R.id.play);
        assertTrue(services.audio.isPlaying());
        // An external track plays from its path as given, not from a URL or a cache path.
        assertEquals("/sdcard/Music/jingle.mp3", services.audio.getCurrentSource());
    }

    @Test
    public void unplayableSourceIsReportedAsTheTrackTitle() {
        // Refused before the list starts, so the first attempt to play the third row fails. The
        // player ends up stopped and the title line shows the error in place of the track.
        services.refused.add(DataSource.toDataSource(EPISODE_3));
        Podcast4560 podcast = startList();
        stream(podcast, 2);
        assertTrue(services.audio.isStopped());
        assertEquals("Unable to play Episode 3: Questions and answers", text(podcast, R.id.track_title));
    }

    @Test
    public void repeatMenuDecidesWhatFollowsTheEndOfATrack() {
        Podcast4560 podcast = startList();
        stream(podcast, 1);
        listen(61);
        assertEquals(2, services.audio.getCurrentIndex());
        click(podcast, R.id.next);
        assertEquals(2, services.audio.getCurrentIndex());

        shadowOf(podcast).clickMenuItem(R.id.repeat_mode_single);
        listen(61);
        assertEquals(2, services.audio.getCurrentIndex());
        assertTrue(services.audio.isPlaying());

        shadowOf(podcast).clickMenuItem(R.id.repeat_mode_off);
        listen(61);
        assertTrue(services.audio.isStopped());

        shadowOf(podcast).clickMenuItem(R.id.repeat_mode_all);
        stream(podcast, 2);
        listen(61);
        assertEquals(0, services.audio.getCurrentIndex());
        assertTrue(services.audio.isPlaying());
        click(podcast, R.id.prev);
        assertEquals(2, services.audio.getCurrentIndex());
    }
}
