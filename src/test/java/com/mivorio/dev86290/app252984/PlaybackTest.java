package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(HttpClientTestRunner.class)
public class PlaybackTest {
    private static final String EPISODE_3 = "http://localhost:8080/podcast/episode3.mp3";

    private final PodcastServices services = new PodcastServices();

    private Podcast4560 startList() {
        Podcast4560 podcast = Robolectric.buildActivity(Podcast4560.class).setup().get();
        services.run();
        return podcast;
    }

    private static String rowText(Podcast4560 podcast, int position, int id) {
        ListView list = podcast.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        services.run();
    }

    private static void listen(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void listPlaysPausesSkipsAndStopsWithTheRowsFollowing() {
        Podcast4560 podcast = startList();
        RoboMenuItem play = new RoboMenuItem(0);
        play.setGroupId(15);
        podcast.onContextItemSelected(play);
        services.run();
        assertTrue(services.audio.isPlaying());
        assertEquals(PlaybackState.Playing, podcast.playlist.getPlayerState());
        assertEquals("Streaming", rowText(podcast, 0, R.id.status));

        listen(4);
        click(podcast, R.id.next);
        assertEquals(1, podcast.playlist.getCurrentIndex());
        assertTrue(services.audio.isPlaying());
        assertEquals("Paused at 0:04 (4%)", rowText(podcast, 0, R.id.status));

        listen(3);
        click(podcast, R.id.pause);
        assertEquals(PlaybackState.Paused, podcast.playlist.getPlayerState());
        assertEquals("Paused at 0:03 (2%)", rowText(podcast, 1, R.id.status));

        click(podcast, R.id.stop);
        assertTrue(services.audio.isStopped());
        assertEquals(PlaybackState.Stopped, podcast.playlist.getPlayerState());
        assertEquals(1, podcast.playlist.getCurrentIndex());
    }

    @Test
    public void episodeScreenShowsItsEpisodeAndFollowsPlayPauseAndSeek() {
        Podcast4560 podcast = startList();
        Podcast4560_PlaylistManager.setCurrentPlaylist(podcast.playlist);
        Podcast4560_Episode episode = Robolectric.buildActivity(Podcast4560_Episode.class,
                new Intent(podcast, Podcast4560_Episode.class).putExtra("TRACK_INDEX", 1)).setup().get();
        services.run();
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
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        services.run();
        assertEquals(30000, services.audio.getPosition());
        assertEquals("0:30", text(episode, R.id.time_current));

        click(episode, R.id.pause);
        assertTrue(services.audio.isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        assertEquals("Paused", text(episode, R.id.status_text));
    }

    @Test
    public void unplayableSourceIsReportedAsTheTrackTitle() {
        services.refused.add(DataSource.toDataSource(EPISODE_3));
        Podcast4560 podcast = startList();
        podcast.playTrack(2);
        services.run();
        assertTrue(services.audio.isStopped());
        assertEquals("Unable to play Episode 3: Questions and answers", text(podcast, R.id.track_title));
    }

    private Playlist servicePlaylist(RepeatMode repeatMode, int index) {
        Playlist playlist = new PlaylistExpander(services.app).setPath("Podcast4560/test").setRepeatMode(repeatMode)
                .addTracks(new String[] {"http://localhost/1.mp3", "http://localhost/2.mp3", "http://localhost/3.mp3"},
                        new String[] {"1", "2", "3"}, new String[] {"", "", ""},
                        new String[] {"downloadable", "downloadable", "downloadable"})
                .build();
        services.audio.setPlaylist(playlist);
        services.audio.onStartCommand(new Intent(AudioService.ACTION_PLAY)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, index), 0, 0);
        PodcastServices.idle();
        return playlist;
    }

    @Test
    public void endOfTrackAdvancesByRepeatMode() {
        servicePlaylist(RepeatMode.OFF, 0);
        listen(61);
        assertEquals(1, services.audio.getCurrentIndex());
        assertTrue(services.audio.isPlaying());

        Playlist last = servicePlaylist(RepeatMode.OFF, 2);
        listen(61);
        assertTrue(services.audio.isStopped());
        assertEquals(2, last.getCurrentIndex());

        servicePlaylist(RepeatMode.ONE_TRACK, 1);
        listen(61);
        assertEquals(1, services.audio.getCurrentIndex());
        assertTrue(services.audio.isPlaying());

        servicePlaylist(RepeatMode.ALL_TRACKS, 2);
        listen(61);
        assertEquals(0, services.audio.getCurrentIndex());
        assertTrue(services.audio.isPlaying());
    }

    @Test
    public void previousAndNextStopAtTheEndsUnlessRepeatingAll() {
        servicePlaylist(RepeatMode.OFF, 0);
        services.audio.onStartCommand(new Intent(AudioService.ACTION_PREVIOUS), 0, 0);
        assertEquals(0, services.audio.getCurrentIndex());
        servicePlaylist(RepeatMode.OFF, 2);
        services.audio.onStartCommand(new Intent(AudioService.ACTION_SKIP), 0, 0);
        assertEquals(2, services.audio.getCurrentIndex());
        assertTrue(services.audio.isPlaying());

        servicePlaylist(RepeatMode.ALL_TRACKS, 2);
        services.audio.onStartCommand(new Intent(AudioService.ACTION_SKIP), 0, 0);
        PodcastServices.idle();
        assertEquals(0, services.audio.getCurrentIndex());
        services.audio.onStartCommand(new Intent(AudioService.ACTION_PREVIOUS), 0, 0);
        PodcastServices.idle();
        assertEquals(2, services.audio.getCurrentIndex());
        assertTrue(services.audio.isPlaying());

        // When nothing plays, next only moves the selection.
        services.audio.onStartCommand(new Intent(AudioService.ACTION_STOP), 0, 0);
        services.audio.onStartCommand(new Intent(AudioService.ACTION_SKIP), 0, 0);
        assertEquals(0, services.audio.getCurrentIndex());
        assertFalse(services.audio.isPlaying());
    }
}
