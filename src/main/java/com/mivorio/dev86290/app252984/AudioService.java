/*
 * Runs playback as both a started and a bound service: onStartCommand maps each action string to a
 * method, and screens that bind get the service itself and share one Playlist with it. A track
 * goes through playItem, which resets the single MediaPlayer, picks an asset, cached file or URL
 * and prepares asynchronously. onPrepared then seeks and either starts the track or parks it as
 * Paused, and onCompletion advances the playlist. Every state change passes through
 * setPlaybackState, and the protected hooks write positions and states to an audio cache that may
 * still be unbound.
 */
package com.mivorio.dev86290.app252984;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.File;

/**
 * Plays the tracks of a playlist with MediaPlayer. Screens bind it to share the playlist object,
 * whose current index and player state it keeps in step, and start it with the actions below.
 * It announces its state, position, track, now-playing text and errors as broadcasts, keeps each
 * track's position and state in the audio cache, holds audio focus and shows an ongoing
 * notification while playing.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Actions handled in onStartCommand; START has no branch there, so an intent with it only
     * starts the service.
     */
    static final String ACTION_START = "com.mivorio.dev86290.app252984.audio.action.START";
    static final String ACTION_PLAY = "com.mivorio.dev86290.app252984.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev86290.app252984.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev86290.app252984.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.mivorio.dev86290.app252984.audio.action.PREVIOUS";
    static final String ACTION_SKIP = "com.mivorio.dev86290.app252984.audio.action.SKIP";
    static final String ACTION_REWIND = "com.mivorio.dev86290.app252984.audio.action.REWIND";
    static final String ACTION_URL = "com.mivorio.dev86290.app252984.audio.action.URL";
    static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev86290.app252984.audio.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev86290.app252984.audio.action.PLAY_IF_PAUSED";

    /**
     * Broadcast actions; send adds CATEGORY_DEFAULT to each before it goes out.
     */
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev86290.app252984.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev86290.app252984.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev86290.app252984.broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app252984.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev86290.app252984.broadcast.ERROR";

    /**
     * Extra keys shared by incoming PLAY and URL intents and by the outgoing broadcasts.
     */
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app252984.extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app252984.extra.SEEK_TO";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app252984.extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev86290.app252984.extra.AUDIO_ITEM";
    static final String EXTRA_STATE = "com.mivorio.dev86290.app252984.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app252984.extra.CURRENT_ITEM";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app252984.extra.SEEK_POSITION";
    static final String EXTRA_FILE = "com.mivorio.dev86290.app252984.extra.FILE";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE";

    /**
     * The same id on every updateNotification call, so each call replaces the one notification
     * rather than adding another.
     */
    private static final int NOTIFICATION_ID = 4560;
    private static final String CHANNEL_ID = "playback";

    /**
     * Assigned only in setPlaybackState, which also mirrors it into the playlist and broadcasts
     * it.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Starts without focus; requestFocus asks only while it is not Focused, and onAudioFocusChange
     * and stopPlayback change it.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper focusManager;
    PlayerCommands playerCommands;

    /**
     * Created lazily by resetPlayer, reused across tracks through reset(), and released only in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * -1 until a track is chosen; startPlayback then falls back to the playlist's own index.
     */
    private int currentIndex = -1;
    private Object currentSource;
    /**
     * Set when the cache service connects and cleared on disconnect; every use checks it for null,
     * because playback can begin before the binding completes.
     */
    private AudioCacheStore cache;
    private boolean useCache;
    private boolean startedByUser;
    /**
     * When false, onPrepared leaves the prepared track Paused instead of starting it.
     */
    private boolean playOnLoad = true;
    /**
     * True from onPrepared until the next reset, completion or failure; getPosition, getDuration
     * and seekTo all depend on it.
     */
    private boolean prepared;
    private boolean streaming;
    /**
     * Set by pause(false) so that AUDIOFOCUS_GAIN can resume; resume clears it.
     */
    private boolean pausedByFocusLoss;
    /**
     * Milliseconds applied in onPrepared; seekTo stores it here while nothing is prepared.
     */
    private int pendingSeek;
    /**
     * Starts as getServiceType() and is replaced by the PLAYER_TYPE of each PLAY intent.
     */
    private int playerType;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a LocalBinder is unwrapped; any other binder leaves cache null.
            if (binder instanceof LocalBinder) {
                cache = (AudioCacheStore) ((LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        focusManager = new AudioFocusHelper(this, this);
        playerCommands = new PlayerCommands(this);
        playerType = getServiceType();
        // BIND_AUTO_CREATE creates the cache service if needed; cache stays null until
        // onServiceConnected runs.
        bindService(new Intent("com.mivorio.dev86290.app252984.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder wraps this service on every bind, so bound screens call its package methods
        // such as setPlaylist directly.
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                startPlayback(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause(true);
            } else if (ACTION_STOP.equals(action)) {
                stopPlayback();
            } else if (ACTION_PREVIOUS.equals(action)) {
                previous();
            } else if (ACTION_SKIP.equals(action)) {
                skip();
            } else if (ACTION_REWIND.equals(action)) {
                rewind();
            } else if (ACTION_URL.equals(action)) {
                playUrl(intent);
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops first, so the position is written to the cache while the player and the cache
        // binding still exist.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            onReleased();
        }
        // Unbinding last keeps the cache reachable for the writes made by stopPlayback above.
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /* Actions */

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    public String getSkipAction() {
        return ACTION_SKIP;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    /* Playlist */

    Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Keeps the very instance, so the screens see the index and state written into it.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Writes the track being played and the player state into the playlist, when the track
     * belongs to it.
     */
    void updatePlaylist() {
        // A track that indexOfUri does not find (-1) leaves both the index and the state
        // untouched.
        if (playlist != null && currentItem != null) {
            int index = playlist.indexOfUri(currentItem.getFileName());
            if (index != -1) {
                currentIndex = index;
                playlist.setCurrentIndex(index);
                playlist.setPlayerState(playbackState);
            }
        }
    }

    void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    void setStartedByUser(boolean startedByUser) {
        this.startedByUser = startedByUser;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    void setPlayOnLoad(boolean playOnLoad) {
        this.playOnLoad = playOnLoad;
    }

    /* State */

    PlaybackState getPlayerState() {
        return playbackState;
    }

    /**
     * The PLAYER_TYPE of the last PLAY request, echoed in STATE_CHANGED.
     */
    int getPlayerType() {
        return playerType;
    }

    /**
     * Player type of this service: 2 for podcasts.
     */
    int getServiceType() {
        return 2;
    }

    int getForegroundType() {
        return ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
    }

    boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    boolean isPrepared() {
        return prepared;
    }

    boolean isActive() {
        return (isPlaying() || isPaused()) && currentItem != null;
    }

    /**
     * True when the track comes over the network rather than from a file.
     */
    boolean isStreaming() {
        return streaming;
    }

    boolean isPlayingLocally() {
        return isPlaying() && !streaming;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    String getCurrentUrl() {
        return currentItem != null ? currentItem.getFileName() : null;
    }

    /**
     * What the player reads: the track's URL, its cached file or its asset path.
     */
    Object getCurrentSource() {
        return currentSource;
    }

    String getTrackTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    /**
     * Milliseconds, -1 while no track is prepared.
     */
    int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : -1;
    }

    int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    /* Playback */

    /**
     * PLAY: TRACK_INDEX (-1 for the current track, or the first), SEEK_TO in milliseconds and
     * PLAYER_TYPE. A prepared track that is asked for again only seeks and resumes.
     */
    void startPlayback(Intent intent) {
        // Example: with no extras, index and seekTo are both -1, so the current track is resumed
        // in place, or the chosen track starts at 0 ms.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, getServiceType());
        if (playlist == null) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        if (index == -1) {
            // Example: if nothing has played yet and the playlist's index is -1, Math.max picks
            // index 0.
            index = currentIndex != -1 ? currentIndex : Math.max(playlist.getCurrentIndex(), 0);
        }
        // Both the index and the item must match, so a playlist whose item at that index has
        // changed is reloaded rather than resumed.
        if (prepared && index == currentIndex && currentItem.isSameAs(playlist.getItem(index))) {
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            if (isPaused()) {
                resume();
            }
        } else {
            // A negative seek becomes 0; playItem stores it as pendingSeek for onPrepared.
            playItem(index, Math.max(seekTo, 0));
        }
    }

    /**
     * Plays the playlist's current track, when it has one.
     */
    void startPlayback() {
        if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
            // Starts from the cache's saved progress for the track, or from 0 when no cache is
            // bound.
            playItem(playlist.getCurrentIndex(), savedPosition(playlist.getCurrentItem()));
        }
    }

    /**
     * Prepares the track, from its cached file when the cache has it and caching is on, from the
     * app's assets for an asset track, else from its URL; it starts once prepared.
     */
    private void playItem(int index, int seekTo) {
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            broadcastError(getString(R.string.error_could_not_get_selected_item));
            return;
        }
        // The reset happens before currentItem changes, so onReset still writes the old track's
        // position to the cache.
        resetPlayer();
        currentIndex = index;
        currentItem = item;
        // The shared playlist gets the new index here, so bound screens see the new track.
        playlist.setCurrentIndex(index);
        pendingSeek = seekTo;
        // TRACK_CHANGED is sent before preparing and carries the new index.
        broadcastTrackChanged();
        setPlaybackState(PlaybackState.Preparing);
        String uri = item.getFileName();
        try {
            if (item.isAsset()) {
                // Example: folder "music" and file "a.mp3" give the asset path "music/a.mp3"; with
                // no folder the file name is used as is.
                String path = playlist.getFolder() != null && playlist.getFolder().length() > 0
                        ? playlist.getFolder() + "/" + uri : uri;
                AssetFileDescriptor descriptor = getAssets().openFd(path);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
                currentSource = path;
                streaming = false;
            } else if (useCache && cache != null && cache.isCached(uri) && new File(cache.getFilePath(uri)).exists()) {
                currentSource = cache.getFilePath(uri);
                streaming = false;
                mediaPlayer.setDataSource((String) currentSource);
            } else {
                currentSource = uri;
                // Only items that are neither local nor external count as streaming, which makes
                // onTrackChanged choose STREAMING over PLAYING.
                streaming = !item.isLocalFile() && !item.isExternal();
                mediaPlayer.setDataSource(uri);
            }
            // Preparation is asynchronous, and control continues in onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure to open or set the source marks the track ERROR in the cache and
            // broadcasts an error.
            failed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        // A seek of 0 is skipped because the player already starts at the beginning.
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
        }
        if (playOnLoad) {
            resume();
        } else {
            setPlaybackState(PlaybackState.Paused);
        }
    }

    private void resume() {
        // requestFocus only records its outcome in focusState, and the player starts either way.
        requestFocus();
        startMediaPlayer();
        pausedByFocusLoss = false;
        setPlaybackState(PlaybackState.Playing);
        // Marks the track PLAYING or STREAMING in the cache.
        onTrackChanged(currentItem.getFileName());
        // Every resume rebuilds the notification and puts the service back in the foreground.
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
    }

    void startMediaPlayer() {
        mediaPlayer.start();
    }

    /**
     * Pauses a playing track and keeps its position; byUser is false when audio focus was lost,
     * and playback then resumes when focus comes back.
     */
    void pause(boolean byUser) {
        // Only a Playing track is paused; in any other state the call does nothing.
        if (isPlaying()) {
            mediaPlayer.pause();
            pausedByFocusLoss = !byUser;
            setPlaybackState(PlaybackState.Paused);
            // Saves the paused position to the cache and tells screens where playback stopped.
            onProgressChanged(currentItem.getFileName(), getPosition());
            broadcastPosition(getPosition());
            // false leaves the foreground but keeps the notification showing.
            stopForeground(false);
        }
    }

    void pauseIfPlaying() {
        pause(true);
    }

    /**
     * Resumes the paused track; when AUDIO_ITEM is given, only if it is that track.
     */
    void playIfPaused(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // Needs a prepared, Paused track; a null AUDIO_ITEM matches any track.
        if (isPaused() && prepared && (item == null || item.isSameAs(currentItem))) {
            resume();
        }
    }

    void stopPlayback() {
        // The cache write and the Stopped broadcast are skipped when no track is set or the state
        // is already Stopped.
        if (currentItem != null && !isStopped()) {
            onStopped();
            setPlaybackState(PlaybackState.Stopped);
        }
        resetPlayer();
        focusManager.abandonAudioFocus();
        focusState = FocusState.NoFocusNoDuck;
        // true removes the notification as the service leaves the foreground.
        stopForeground(true);
    }

    /**
     * Drops the prepared track; the next PLAY prepares it again.
     */
    void resetPlayer() {
        // The first call creates the player and registers this service for the prepared,
        // completion and error callbacks.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // Only a prepared track that is not stopped writes its position to the cache before
            // the reset.
            if (prepared && !isStopped()) {
                onReset();
            }
            mediaPlayer.reset();
        }
        prepared = false;
        // Stopped is broadcast only on a real change, so repeated resets send nothing.
        if (!isStopped()) {
            setPlaybackState(PlaybackState.Stopped);
        }
    }

    void seekTo(int millis) {
        // Before preparation the seek is kept for onPrepared, and no position is broadcast.
        if (prepared) {
            mediaPlayer.seekTo(millis);
            broadcastPosition(millis);
        } else {
            pendingSeek = millis;
        }
    }

    void rewind() {
        seekTo(0);
    }

    void skip() {
        // moveToNext and moveToPrevious change the playlist's index, which moveTo then reads; a
        // false result changes nothing.
        if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
            moveTo(playlist.getCurrentIndex());
        }
    }

    void previous() {
        if (playlist != null && playlist.moveToPrevious()) {
            moveTo(playlist.getCurrentIndex());
        }
    }

    /**
     * Plays the track a manual move reached while playing; otherwise only selects it.
     */
    private void moveTo(int index) {
        // Preparing counts as playing, so a skip during preparation starts the new track at its
        // saved position.
        if (isPlaying() || playbackState == PlaybackState.Preparing) {
            playItem(index, savedPosition(playlist.getItem(index)));
        } else {
            // Otherwise the track is only selected, and a later PLAY without an index prepares it
            // from currentIndex.
            resetPlayer();
            currentIndex = index;
            currentItem = playlist.getItem(index);
            broadcastTrackChanged();
            setPlaybackState(PlaybackState.Stopped);
        }
    }

    /**
     * URL: plays the playlist's track whose URL is the intent's data.
     */
    void playUrl(Intent intent) {
        // Example: a URL that is not in the playlist, or a missing playlist, gives -1 and an error
        // broadcast naming the URL.
        int index = playlist != null ? playlist.indexOfUri(intent.getDataString()) : -1;
        if (index != -1) {
            playItem(index, 0);
        } else {
            broadcastError(getString(R.string.unable_to_play_x, intent.getDataString()));
        }
    }

    /**
     * At the end of a track the playlist advances by its repeat mode and play order; after the
     * last track playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // Writes position 0 while currentItem is still the finished track.
        onCompleted();
        // Cleared first so that the resetPlayer inside playItem skips onReset, and onStopped in
        // stopPlayback sees position -1 and writes only the state; either way the saved 0 is kept.
        prepared = false;
        if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            playItem(playlist.getCurrentIndex(), 0);
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        failed();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void failed() {
        String title = getTrackTitle();
        if (currentItem != null) {
            // -1 writes only the ERROR state and keeps the saved progress.
            cacheState(currentItem.getFileName(), -1, CacheState.ERROR);
        }
        prepared = false;
        mediaPlayer.reset();
        setPlaybackState(PlaybackState.Stopped);
        broadcastError(getString(R.string.unable_to_play_x, title));
    }

    void requestFocus() {
        // A refused request leaves focusState unchanged, so the next resume asks again.
        if (focusState != FocusState.Focused && focusManager.requestAudioFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    @Override
    public void onAudioFocusChange(int change) {
        // GAIN restores full volume, and resumes only a pause caused by focus loss and only when
        // the user started playback.
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = FocusState.Focused;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            if (pausedByFocusLoss && startedByUser) {
                resume();
            }
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            focusState = FocusState.NoFocusCanDuck;
            if (mediaPlayer != null) {
                // Ducking lowers the volume to 10% instead of pausing.
                mediaPlayer.setVolume(0.1f, 0.1f);
            }
        } else if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            focusState = FocusState.NoFocusNoDuck;
            // A permanent loss counts as a user pause, so GAIN does not resume it; a transient
            // loss can be resumed.
            pause(change == AudioManager.AUDIOFOCUS_LOSS);
        }
    }

    /* Hooks where a podcast track's position and state go to the audio cache */

    /**
     * A track starts playing.
     */
    protected void onTrackChanged(String url) {
        // -1 keeps the saved position and changes only the state.
        cacheState(url, -1, streaming ? CacheState.STREAMING : CacheState.PLAYING);
    }

    /**
     * A track was paused at pos milliseconds.
     */
    protected void onProgressChanged(String url, long pos) {
        cacheState(url, (int) pos, CacheState.PAUSED);
    }

    /**
     * The player lets go of the current track for another one.
     */
    protected void onReset() {
        // Called from resetPlayer before the reset, while getPosition still reads the old track.
        cacheState(currentItem.getFileName(), getPosition(), CacheState.STOPPED);
    }

    protected void onReleased() {
        currentSource = null;
    }

    /**
     * The current track played to its end: it starts from the beginning next time.
     */
    protected void onCompleted() {
        cacheState(currentItem.getFileName(), 0, CacheState.STOPPED);
    }

    protected void onStopped() {
        // getPosition gives -1 when nothing is prepared, which makes cacheState write only the
        // state.
        cacheState(currentItem.getFileName(), getPosition(), CacheState.STOPPED);
    }

    /**
     * Writes a state, and a position unless it is -1, to the audio cache when one is bound.
     */
    private void cacheState(String url, int position, CacheState state) {
        if (cache != null) {
            if (position != -1) {
                cache.updateItem(url, position, state);
            } else {
                cache.setStatus(url, state);
            }
        }
    }

    private int savedPosition(AudioItem item) {
        // A negative stored progress becomes 0.
        return cache != null && item != null ? Math.max(cache.getProgress(item.getFileName()), 0) : 0;
    }

    /* Broadcasts */

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        // The state travels as its enum name, and the current item goes with it in the same
        // intent.
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        send(intent);
    }

    private void broadcastTrackChanged() {
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.putExtra(EXTRA_TRACK_INDEX, currentIndex);
        send(intent);
        // Every track change also sends NOW_PLAYING_TEXT_CHANGED, which carries no extras.
        send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    private void broadcastPosition(int millis) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, millis);
        intent.putExtra(EXTRA_FILE, getCurrentUrl());
        send(intent);
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        send(intent);
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Shows the ongoing notification, which opens the playlist's screen, and keeps the service in
     * the foreground.
     */
    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call; IMPORTANCE_LOW makes it make no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Opens the screen named by the playlist's originator, or the app's launch activity when
        // there is no playlist or the name is empty.
        Intent open = playlist != null && playlist.getOriginatorName().length() > 0
                ? new Intent().setClassName(this, playlist.getOriginatorName())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        builder.setSmallIcon(R.drawable.icon_podcast4560).setContentTitle(getString(R.string.app_name))
                .setContentText(text).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        // From Android Q on, the media playback foreground type is passed as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, builder.build(), getForegroundType());
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }
}
