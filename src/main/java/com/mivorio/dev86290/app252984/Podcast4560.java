package com.mivorio.dev86290.app252984;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

public class Podcast4560 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this screen; it gates the download
     * entries in the row context menu and is passed to the audio service's setUseCache after a
     * playlist load or expansion.
     */
    static boolean  downloadMenuEnabled  = true;

    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * refreshes it every time it is shown.
     */
    private static final int                    DIALOG_WEB_DISCLAIMER            = 0;
    static final int                            DIALOG_TRACK_INFO                = 2;
    static final int                            DIALOG_GETTING_TRACK_INFO        = 3;

    /**
     * Context menu group ids: onCreateContextMenu adds each entry with one of these as group id
     * and the row's adapter position as item id, and onContextItemSelected switches on the group
     * id to pick the action.
     */
    private static final int                    GROUP_ID_RINGTONE                = 1;
    private static final int                    GROUP_ID_NOTIFICATION_SOUND      = 2;
    private static final int                    GROUP_ID_ALARM_SOUND             = 3;
    private static final int                    GROUP_ID_SHARE_TRACK             = 4;
    private static final int                    GROUP_ID_TRACK_INFO              = 6;

    /**
     * Playback and cache actions use their own range of group ids; the values must stay distinct
     * from the ones above because the switch in onContextItemSelected relies on them being unique.
     */
    private static final int                    GROUP_ID_ADD_TO_QUEUE_AND_PLAY   = 11;
    private static final int                    GROUP_ID_DOWNLOAD                = 12;
    private static final int                    GROUP_ID_CANCEL_DOWNLOAD         = 13;
    private static final int                    GROUP_ID_STREAM                  = 14;
    private static final int                    GROUP_ID_PLAY                    = 15;
    private static final int                    GROUP_ID_PAUSE                   = 16;
    private static final int                    GROUP_ID_STOP                    = 17;
    private static final int                    GROUP_ID_REWIND                  = 18;
    private static final int                    GROUP_ID_DELETE                  = 19;

    /**
     * Static, shared by all instances; asked in onCreate whether the action bar should show list
     * navigation.
     */
    private static NavigationListProvider       navigationListProvider           = new NavigationListProvider();

    /**
     * -1 means "not yet resolved"; onCreate looks it up through ActionBarHelper, and it then
     * selects the navigation entry in onStart and supplies the fallback title for share text.
     */
    int                                         listPosition                     = -1;

    /**
     * Null until the playlist is built in onCreate or adopted from the playlist manager, so every
     * user of it checks for null first.
     */
    Playlist                                    playlist;
    AudioService                                audioService;
    AudioCacheService                           cacheService;
    /**
     * Refreshed from preferences in every onStart.
     */
    private PlayMode                            playMode                         = PlayMode.STREAM;
    /**
     * Created once and reused, so quickly repeated repeat-mode taps replace the text of a single
     * toast instead of queuing several.
     */
    private Toast                               toast                            = null;

    /**
     * Binding flags: bindingInProgress stops startAudioService and playTrack from issuing a second
     * bindService while one is pending, and onStop clears both flags when it unbinds a bound
     * service.
     */
    boolean                                     serviceBound                     = false;
    private boolean                             bindingInProgress                = false;
    /**
     * Same pair of flags for the cache service; onStart binds only when both are false, and onStop
     * clears both after unbinding.
     */
    boolean                                     cacheServiceBound;
    boolean                                     cacheServiceBinding;
    /**
     * playlistExpandable, refreshPending and needRefreshAction are saved in onSaveInstanceState
     * and restored in onCreate, so a rotated activity keeps the refresh action and its spinner.
     */
    private boolean                             playlistExpandable;
    /**
     * True when the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is created.
     */
    private boolean                             refreshPending;
    private boolean                             needRefreshAction;

    /**
     * With these three false, the ringtone, notification and alarm cases in onContextItemSelected
     * consume the selection without calling setRingtone.
     */
    private boolean                             ringtoneAllowed                  = false;
    private boolean                             notificationAllowed              = false;
    private boolean                             alarmAllowed                     = false;
    /**
     * Gates both the Share entry of the row context menu and its handler.
     */
    private boolean                             shareAllowed                     = true;
    /**
     * Decides whether the toolbar Share item keeps a ShareActionProvider or is removed from the
     * menu.
     */
    private boolean                             shareActionEnabled               = false;

    /**
     * Each receiver is non-null exactly while it is registered: onStart registers only when the
     * field is null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver                audioServiceReceiver;
    private AudioCacheServiceReceiver           cacheServiceReceiver;
    private SetRingtoneReceiver                 ringtoneReceiver;
    private PlaylistManagerReceiver             playlistReceiver;
    private MenuItem                            refreshMenuItem;

    /**
     * Updated by AudioServiceReceiver on position broadcasts; the seek bar is only touched when it
     * is non-null, and onStop clears it.
     */
    TextView                                    currentTimeView;
    SeekBar                                     seekBar;

    /**
     * Inflated once in onCreateDialog and filled in onPrepareDialog; the trackInfo fields below
     * are its content and are kept in the saved Bundle so the dialog can be refilled after
     * recreation.
     */
    private View                                trackInfoView;
    boolean                                     showingTrackInfo;
    String                                      trackInfoAlbum;
    String                                      trackInfoArtist;
    String                                      trackInfoShoutcast;
    String                                      trackInfoTitle;
    String                                      trackInfoYear;
    String                                      trackInfoDescription;
    /**
     * The item whose details are being fetched; it is saved as "GettingTrackInfo" so a recreated
     * activity knows a fetch was running.
     */
    AudioItem                                   trackInfoItem;
    int                                         trackInfoScrollY;
    /**
     * The running detail task, kept so onDestroy can cancel it.
     */
    android.os.AsyncTask                        trackInfoTask;

    /**
     * Last text given to setTrackTitle, saved as "StatusText" and reapplied in onCreate.
     */
    private String                              statusText;
    private ImageView                           backgroundImage;
    private TextView                            trackTitleView;

    boolean                                     showTimeNext                      = false;
    AudioCacheStore                             playbackListener;
    boolean                                     pendingScrollToPlaying;
    private boolean                             retainingInstance;
    /**
     * Used by onPrepareDialog to post error and toast runnables instead of running them during
     * dialog preparation.
     */
    private final Handler                       handler                           = new Handler();
    private int                                 displayRotation                   = -1;
    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable                          listState;
    /**
     * Added to adapter positions to get playlist indexes; it is private and not assigned in this
     * class, so it stays 0 and positions map straight to indexes.
     */
    private int                                 listOffset;

    // Called when the audio service connects or disconnects
    private ServiceConnection                   audioServiceConnection            = new AudioServiceConnection(this);

    /**
     * Receives the connect and disconnect callbacks for the cache service bound in onStart.
     */
    private ServiceConnection                   cacheServiceConnection            = new CacheServiceConnection(this);

    private ProgressTimer                           progressTimer                     = new ProgressTimer(new BlinkRunnable(this));
    Runnable                                    updateRunnable                   = new ProgressUpdater(this);

    /**
     * At most one cache refresh task is meant to run: refreshCacheState cancels the previous one
     * before starting another, and onStop cancels it.
     */
    CacheRefreshTask cacheLoadTask;

    /**
     * Builds "title (artist, album, date) filename" from the item's tags, then wraps it in the
     * listening_to string. For title "Ep 1", artist "Ann", no album and a publication date, the
     * result is "Ep 1 (Ann, <abbreviated date>) ep1.mp3"; without a title only the file name is
     * used, and a null item gives the format with an empty description.
     */
    private String buildTrackDescription(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            String trackTitle = audioItem.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getPubDate();

                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                // The parenthesis is only opened when at least one of artist, album or date is
                // present, and commas are only written between parts that are present, so "Ep 1 (,
                // 2010)" cannot occur.
                if (haveArtist || haveAlbum || haveYear) {
                    trackTitle += " (";
                    if (haveArtist) {
                        trackTitle += artist;
                        if (haveAlbum) {
                            trackTitle += ", " + album;
                        }
                        if (haveYear) {
                            // The publication date is parsed by DateFormatter and rendered as a
                            // localized date with an abbreviated month; the same formatting is
                            // repeated in each of the three branches.
                            trackTitle += ", " + DateUtils.formatDateTime(this,
                                    DateFormatter.parseDate(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (haveAlbum) {
                        trackTitle += album;
                        if (haveYear) {
                            trackTitle += ", " + DateUtils.formatDateTime(this,
                                    DateFormatter.parseDate(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (haveYear) {
                        trackTitle += DateUtils.formatDateTime(this,
                                DateFormatter.parseDate(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    trackTitle += ")";
                }
                // The title is non-empty in this branch, so a space always separates it from the
                // file name.
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                description = trackTitle + audioItem.getFileName();
            } else {
                String filename = audioItem.getFileName();
                if (filename != null && filename.length() > 0) {
                    description = audioItem.getFileName();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    static String formatTime(int position) {
        // Converts a millisecond position into display text; used for the current-time label
        // during playback.
        return TimeFormat.formatMillis(position);
    }

    /**
     * Checks, in this order, that external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream and, for ringtones only, that the device has telephony;
     * each failed check shows its own toast. When all pass it hands the item, the playlist folder
     * and the ringtone type to SetRingtoneService, which reports back through the broadcasts
     * SetRingtoneReceiver listens for.
     */
    private void setRingtone(int index, int mode) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeLabel(mode)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager is treated as a phone, so only a device that
                        // reports PHONE_TYPE_NONE is refused a ringtone; notification and alarm
                        // sounds are still allowed there.
                        boolean isPhone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (!isPhone && mode == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev86290.app252984.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev86290.app252984.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev86290.app252984.SetRingtoneService.RINGTONE_TYPE", mode);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeLabel(mode)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist; maxAge bounds how old the
     * saved copy may be, 0 in onCreate when track info was showing or being fetched, one day
     * otherwise. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * the latter makes PlaylistManagerReceiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.LOAD", null, Podcast4560.this,
                Podcast4560_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.FILENAME", "Podcast4560_playlist.json");
        intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, so list state
     * survives playlist reloads; the cache service is only set as state source when it is bound,
     * leaving the previous source in place otherwise.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, cacheService);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setStateSource(cacheService);
                    }
                }
            }

            // Restores the scroll position written by savePlaybackState, e.g. index 12 and top -30
            // put row 12 thirty pixels above the list's top edge.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Restore the saved list position
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                final ListView lv = getListView();
                lv.setSelectionFromTop(listIndex, listTop);
            }

            // If it's time to start playback, do it
            if (pendingScrollToPlaying && playlist != null && audioService != null) {
                // Playback starts at track 0 only when the service is stopped, or paused on a
                // different playlist; a paused track of this playlist is left for the user to
                // resume. The flag is cleared either way so this runs once.
                boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrentPlaylist)) {
                    playTrack(0);
                }
                pendingScrollToPlaying = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, whichever are present, and persists it
     * under "REPEAT_MODE" in a named preferences file so it outlives this activity. The menu
     * handlers pass null text, which skips the toast; the repeat button passes text describing the
     * new mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev86290.app252984.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        repeatMode.name());
                // commit writes synchronously before returning.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            if (toastText != null && toastText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Records the text in statusText for saving and shows it; the view is looked up lazily because
     * playTrack and onStop clear the cached reference.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Same lazy lookup as setTrackTitle; AudioServiceReceiver also fills this field itself before
     * writing the time.
     */
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * True when the cache's file for the URI is really on storage.
     */
    final boolean isCachedFileOnStorage(String uri) {
        // Without a bound cache service the path is empty and the result is false; otherwise the
        // file at the cache's path must actually exist.
        String path = cacheService != null ? cacheService.getFilePath(uri) : "";
        return path.length() > 0 && new java.io.File(path).exists();
    }

    /**
     * Brings the rows' cache states in line with storage and playback once the playlist and the
     * cache service are both there.
     */
    final void refreshCacheState() {
        // Only runs the refresh when both the playlist and the cache service exist, cancelling any
        // earlier task first so results of an older run do not land after a newer one; the adapter
        // is redrawn in every case.
        if (playlist != null && cacheService != null) {
            if (cacheLoadTask != null) {
                cacheLoadTask.cancel(true);
            }
            cacheLoadTask = new CacheRefreshTask(this);
            cacheLoadTask.execute();
        }
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the track as current in the playlist before handing the playlist to the service, so
     * the service sees the new selection, then sends a play intent with the index. If the cache
     * service has a saved position of 0 or more for the file, it goes along as SEEK_TO so the
     * episode resumes where it stopped.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            // Remember the track that was selected
            playlist.setCurrentIndex(index);
        }
        // Reads the item through the list adapter, so this must only be called after
        // updateListAdapter has installed one.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setStartedByUser(true);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            // Tell the service what track index to play
            intent.putExtra("com.mivorio.dev86290.app252984.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int position = cacheService
                        .getProgress(audioItem.getFileName());
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev86290.app252984.extra.SEEK_TO", position);
                }
            }
            startService(intent);
            // Clearing the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // Binds after starting the service when no binding exists yet, so audioService becomes
            // available for later commands.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's
    // current track selected when it is part of the new playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already holds a different playlist instance, the new one only replaces
        // it if both describe the same playlist; otherwise the method returns and leaves the
        // service untouched. The service's current track is carried over: the old index is kept
        // while it still points at the service's current item, else the item is looked up in the
        // new list by identity, then by URI. Example: old index 3 now holds item X while the
        // service plays Y, found at index 5 in the new list, so index 5 becomes current.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.validate();
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = oldPlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getFileName());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or one past the end of the new list, leaves the new
                    // playlist's own selection unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes over the service's player state so rows render as playing
                // or paused straight away.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The shared lifecycle hooks get the back press before the activity finishes.
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    // Handles the play, pause, stop, next, previous, shuffle and repeat buttons
    @Override
    public void onClick(View view) {
        // Play sends the playlist's current index, or 0 without a playlist, after giving the
        // service this playlist; pause and stop only send the matching action and need a bound
        // service.
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev86290.app252984.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev86290.app252984.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    AnalyticsHelper.trackEventInternal("Podcast", "Play", "Podcast4560");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When this playlist is loaded in the service the service moves tracks itself;
                // otherwise only the local selection moves and the list is redrawn, without
                // starting playback.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPrevAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder shufflePreference = getPlayOrder();
                if (shufflePreference == PlayOrder.SEQUENTIAL) {
                    PlayOrder newPlayOrder = PlayOrder.SHUFFLE;
                    String toastText = getString(R.string.audio_shuffle_is_on);
                } else {
                    PlayOrder newPlayOrder = PlayOrder.SEQUENTIAL;
                    String toastText = getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycle repeat mode from Off -> One -> All -> Off
                RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // With no playlist the current mode counts as OFF, so the first tap moves to
                // ONE_TRACK.
                switch (currentRepeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the adapter position from onCreateContextMenu and -1 means no row,
        // which goes to the superclass. Every handled group returns true even when its action is
        // skipped, so the event is not passed on.
        boolean result = false;
        int pos = item.getItemId();
        if (pos != -1) {
            // Converts the adapter position into a playlist index.
            pos += listOffset;

            int group = item.getGroupId();
            switch (group) {
                case GROUP_ID_RINGTONE:
                    if (ringtoneAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case GROUP_ID_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case GROUP_ID_ALARM_SOUND:
                    if (alarmAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case GROUP_ID_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            // When the cache service is bound it is called directly; otherwise an
                            // intent starts the service to do the same work by file URI.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getFileName());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev86290.app252984.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI",
                                        audioItem.getFileName());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        // Live streams and items that are not downloadable are skipped, matching
                        // the conditions under which the menu offered the entry.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getFileName(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev86290.app252984.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI",
                                        audioItem.getFileName());
                                // AUTOPLAY false means just download; the add-to-queue case below
                                // sends true, and AudioCacheServiceReceiver starts playback when
                                // the DOWNLOADED or ALREADY_IN_CACHE broadcast comes back with
                                // that flag.
                                intent.putExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_ADD_TO_QUEUE_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getFileName(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev86290.app252984.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI",
                                        audioItem.getFileName());
                                intent.putExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            AnalyticsHelper.trackEventInternal("Podcast",
                                    "Play", "Podcast4560");
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache service; without one the selection is
                    // consumed and nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getFileName());
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_STREAM:
                    // Streaming and playing a cached file go through the same playTrack call; the
                    // audio service decides the source.
                    playTrack(pos);
                    AnalyticsHelper.trackEventInternal("Podcast", "Play", "Podcast4560");
                    result = true;
                    break;
                case GROUP_ID_PLAY:
                    playTrack(pos);
                    AnalyticsHelper.trackEventInternal("Podcast", "Play", "Podcast4560");
                    result = true;
                    break;
                case GROUP_ID_PAUSE:
                    if (audioService != null) {
                        // Pause and stop only act when this playlist is loaded in the service and
                        // the row is its current track, so they cannot affect another playlist's
                        // playback.
                        boolean isCurrent = playlist != null && playlist
                                .isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setStartedByUser(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_STOP:
                    if (audioService != null) {
                        boolean isCurrent = playlist != null && playlist
                                .isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setStartedByUser(true);
                            Intent intent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_REWIND:
                    if (audioService != null) {
                        boolean changed = false;
                        if (playlist != null) {
                            // For the current track the player seeks to 0 and the saved progress
                            // is reset; for any other row only the saved progress is reset, which
                            // needs a bound cache service. The list is redrawn only when something
                            // changed.
                            boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(pos);
                            if (isCurrent) {
                                audioService.updatePlaylist();
                                audioService.setStartedByUser(true);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUriAt(pos), 0);
                                }
                                changed = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUriAt(pos), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_SHARE_TRACK:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                String description = buildTrackDescription(audioItem);
                                // If the built description is empty, the share text falls back to
                                // "listening to" with the navigation entry's title.
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, listPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                case GROUP_ID_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is stored first because onPrepareDialog for
                            // DIALOG_GETTING_TRACK_INFO reads trackInfoItem to start the fetch.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, action bar navigation and context menu, restores the track-info and
        // refresh state from the Bundle, then either waits for a playlist operation already in
        // progress, asks the manager to load an expandable playlist, or builds a fixed playlist
        // directly and binds the adapter.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        AnalyticsHelper.setContext(this);

        // Only resolved once, since the field starts at -1 and keeps its value afterwards.
        if (listPosition == -1) {
            listPosition = ActionBarHelper.getListPosition(this, getClass().getName());
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, navigationListProvider.isNavigationMode(this, "list"));
            ActionBarHelper.setupNavigationList(this, actionBar, listPosition);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // isRestoredTask marks that a track-info fetch was running when the previous instance was
        // destroyed; it forces a fresh playlist load below.
        boolean isRestoredTask = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                isRestoredTask = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Nothing in this file sets the flag to true, so updateListAdapter's auto-play step stays
        // off unless another class sets it.
        pendingScrollToPlaying = false;

        // While the manager is already loading or expanding, no new request is sent: a fresh start
        // recomputes whether the playlist is expandable, a restored one keeps the saved flags, and
        // the spinner is shown only for an expansion.
        if (Podcast4560_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast4560_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge;
                if (!showingTrackInfo && !isRestoredTask) {
                    // Normally load playlist only if 24 hours have passed
                    // since the current playlist was expanded
                    maxAge = DateUtils.DAY_IN_MILLIS;
                } else {
                    // Load playlist regardless of when it was expanded
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the bundled path with
                // manual sort, no repeat, and the episode screen's class name, and shown at once.
                playlist = new PlaylistExpander(this)
                        .setPath("Podcast4560/podcast_playlist_252984_86290_4560")
                        .setOwner(this).setSortMode(SortMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivityName("com.mivorio.dev86290.app252984.Podcast4560_Episode").build();
                updateListAdapter(listView);
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Hands the content layout to the shared lifecycle hooks with a banner placement.
        ActivityLifecycleHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout), AdPlacement.BANNER, false);

        AdLoader.load(this);

        // Records the display rotation at creation time.
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the row menu only for a valid playlist index. Downloadable remote files that are
        // not cached get download, cancel and stream entries; cached, local or non-downloadable
        // files get play, pause, stop and delete entries. Every entry uses the adapter position as
        // item id, which onContextItemSelected converts back with listOffset.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a connected cache service only track info and share are offered, as every
            // playback and download entry depends on cache state.
            if (cacheService != null) {
                // This branch covers items that still have to come from the network; isCached
                // being false also means the delete entry below cannot appear for them.
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile()
                        && !cacheService.isCached(audioItem.getFileName())) {
                    // The item is eligible for download
                    if (downloadMenuEnabled) {
                        boolean show = false;
                        String fromUri = audioItem.getFileName();
                        CacheState state = null;
                        if (cacheService != null) {
                            state = cacheService.getStatus(fromUri);
                        }
                        // Download entries are hidden while the file is queued, downloading,
                        // already downloaded or playing; "download and play" is also hidden while
                        // the file is streaming.
                        if (state != CacheState.QUEUED
                                && state != CacheState.DOWNLOADING
                                && state != CacheState.DOWNLOADED
                                && state != CacheState.PLAYING) {
                            show = true;
                        }
                        if (show) {
                            if (cacheService.getStatus(audioItem.getFileName()) != CacheState.STREAMING) {
                                menu.add(GROUP_ID_ADD_TO_QUEUE_AND_PLAY, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(GROUP_ID_DOWNLOAD, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    boolean isDownloading = false;
                    String fromUri = audioItem.getFileName();
                    if (cacheService != null) {
                        CacheState state = cacheService.getStatus(fromUri);
                        if (state == CacheState.DOWNLOADING) {
                            isDownloading = true;
                        }
                    }
                    if (isDownloading) {
                        menu.add(GROUP_ID_CANCEL_DOWNLOAD, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    boolean show = false;
                    fromUri = audioItem.getFileName();
                    CacheState state = null;
                    if (cacheService != null) {
                        state = cacheService.getStatus(fromUri);
                    }
                    // Stream is offered unless the file is already streaming, downloading,
                    // downloaded or playing.
                    if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING
                            && state != CacheState.DOWNLOADED
                            && state != CacheState.PLAYING) {
                        show = true;
                    }
                    if (show) {
                        menu.add(GROUP_ID_STREAM, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // Pause needs the service to be playing this row; stop is offered while it
                    // plays or is paused; rewind appears when the player position or, for other
                    // rows, the saved progress is above 0.
                    boolean isCurrent = audioService != null && playlist
                            .isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(GROUP_ID_PAUSE, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(GROUP_ID_STOP, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(GROUP_ID_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(audioItem.getFileName()) > 0) {
                        menu.add(GROUP_ID_REWIND, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = audioService != null && playlist
                            .isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // For cached or local files the state comes from the playlist's copy of the
                    // player state, which syncServicePlaylist keeps in step with the service.
                    PlaybackState state = playlist.getPlayerState();
                    // Play is offered unless this row is current and Playing; Pause also covers
                    // Preparing, so a loading track can be paused before sound starts.
                    if (!isCurrent || state != PlaybackState.Playing) {
                        menu.add(GROUP_ID_PLAY, info.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == PlaybackState.Playing
                                || state == PlaybackState.Preparing) {
                            menu.add(GROUP_ID_PAUSE, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(GROUP_ID_STOP, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(GROUP_ID_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (cacheService.getProgress(audioItem.getFileName()) > 0) {
                            menu.add(GROUP_ID_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete only appears when the cache holds a copy of the file.
                    if (audioItem != null && cacheService.isCached(audioItem.getFileName())) {
                        menu.add(GROUP_ID_DELETE, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Track info is offered for every valid row, with or without a cache service.
            menu.add(GROUP_ID_TRACK_INFO, info.position, 0,
                    R.string.audio_context_menu_track_info);
            if (shareAllowed) {
                menu.add(GROUP_ID_SHARE_TRACK, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Managed dialogs are created once per id and reused, so anything that changes between
        // showings is filled in onPrepareDialog.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_WEB_DISCLAIMER:
                dialog = WebDialogs.createDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                        .setOnCancelListener(new CancelFlagListener(this));
                dialog = builder.create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelTaskListener.
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item keeps a ShareActionProvider with its own history file when
        // shareActionEnabled is true and is removed otherwise; the refresh item is kept only when
        // needRefreshAction is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // The Share action is disabled
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is applied now that the refresh item is
            // available.
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The lifecycle hooks run before super.onDestroy; afterwards the track-info task is
        // cancelled and references to the service and the background image are dropped.
        ActivityLifecycleHooks.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position,
                                   long id) {
        // Opens the episode screen for the tapped index; the playlist is published through the
        // manager's static current playlist first, and CLEAR_TOP reuses an existing episode screen
        // instead of stacking a new one.
        int index = position + listOffset;

        if (index >= 0) {
            Intent intent = new Intent(this, Podcast4560_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast4560_PlaylistManager.setCurrentPlaylist(playlist);
            // Starting the activity is handed to the lifecycle hooks, which decide when the
            // runnable runs.
            ActivityLifecycleHooks.runDeferred(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here fall through to ActionBarHelper and then to the superclass, in
        // that order.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:

                // The scroll position and player state are saved before the refresh so they can be
                // restored when the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();

                AnalyticsHelper.trackEventInternal("Podcast",
                        "Refresh", "Podcast4560");
                AnalyticsHelper.trackEventCustom("Podcast",
                        "Refresh", null);
                result = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                PlayOrder newPlayOrder = PlayOrder.SHUFFLE;
                break;
            case R.id.shuffle_mode_off:
                newPlayOrder = PlayOrder.SEQUENTIAL;
                break;
            case R.id.repeat_mode_off:
                // The repeat menu entries only report handled when a playlist exists; without one
                // the event goes on to the fallbacks.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                // Uses the same condition as onPrepareOptionsMenu, so the toast only shows when
                // the menu was stale.
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylistPlaying = playlist
                            .isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isCurrentPlaylistPlaying
                            && currentTrackIndex != -1) {
                        intent = new Intent(this, Podcast4560_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast4560_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
        }
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // savePlaybackState runs on every pause, so the scroll position and current track are
        // stored each time the screen leaves the foreground.
        ActivityLifecycleHooks.onPause(this);

        super.onPause();

        savePlaybackState();

        // Reset here after onRetainNonConfigurationInstance set it during a configuration change.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the track info dialog, each optional field's heading, divider and text are made
        // visible when the value is non-empty and removed from layout otherwise; the title falls
        // back to the "no title" text.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the scroll view's queue so it runs after
                                // the dialog has been laid out.
                                scrollView.post(new ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Picks the detail task by item kind: live streams use StreamInfoTask, bundled assets
            // use AssetInfoTask on an asset file descriptor, and other files use FileInfoTask on
            // the file name. The task is kept in trackInfoTask so it can be cancelled later.
            case DIALOG_GETTING_TRACK_INFO:
                AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        trackInfoItem = audioItem;
                        TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                        StreamInfoTask shoutcastEngine = new StreamInfoTask(callback);
                        trackInfoTask = shoutcastEngine;
                        shoutcastEngine.execute(audioItem.getFileName());
                    } else {
                        trackInfoItem = audioItem;
                        MetadataCallback callback = new MetadataCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetEngine = new AssetInfoTask(callback);
                            trackInfoTask = assetEngine;
                            try {
                                String filename = audioItem.getFileName();
                                // After a restore the playlist is still loading, and the manager's
                                // current playlist gives the folder.
                                Playlist owner = playlist != null ? playlist : Podcast4560_PlaylistManager.getCurrentPlaylist();
                                String dir = owner != null ? owner.getFolder() : null;
                                // A non-empty folder is prefixed, so file "ep1.mp3" in folder
                                // "pod" opens asset "pod/ep1.mp3".
                                if (dir != null && !"".equals(dir)) {
                                    filename = dir + "/" + filename;
                                }
                                assetEngine.execute(getAssets().openFd(filename));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ErrorInfoRunnable(this, audioItem));
                                }
                            }
                        } else {
                            FileInfoTask engine = new FileInfoTask(callback);
                            trackInfoTask = engine;
                            engine.execute(audioItem.getFileName());
                        }
                    }
                } else {
                    // With no item to query, a toast is posted and the failure is logged as an
                    // analytics event.
                    if (handler != null) {
                        handler.post(new ToastRunnable(this));
                    }
                    AnalyticsHelper.trackEventCustom("Podcast",
                            "Show Track Info", "Error (AudioItem null)");
                }
                break;

            case DIALOG_WEB_DISCLAIMER:
                // The disclaimer dialog's content is filled by WebDialogs on every showing.
                WebDialogs.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // "Go to current track" is visible only while this playlist is loaded in the service and
        // has a current index.
        MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (isCurrentPlaylistPlaying && currentTrackIndex != -1) {
                    gotoCurrentTrack.setVisible(true);
                } else {
                    gotoCurrentTrack.setVisible(false);
                }
            } else {
                gotoCurrentTrack.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are reloaded on return: an EXPANDED status reruns the
        // expansion, a SAVED one loads the saved copy if it is at most a day old, and other states
        // change nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHooks.onRestart();

            PlaylistLoadState state = Podcast4560_PlaylistManager
                    .readStatus(this);
            if (state == PlaylistLoadState.EXPANDED) {
                expandPlaylist();
            } else if (state == PlaylistLoadState.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list view can apply it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes keep the user's current scroll position.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list scroll state, the track-info fetch and dialog content, the refresh flags
        // and the status text; onCreate reads the same keys.
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only read while the dialog is showing; otherwise the previously
        // stored trackInfoScrollY is not saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Starts the audio binding, binds the cache service and registers the four receivers, each
        // only when not already bound or registered, so repeated onStart calls do not double up;
        // onStop undoes each step.
        super.onStart();

        ActivityLifecycleHooks.onStart(this);

        ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), listPosition);

        playMode = PodcastPreferences.getPlayMode(this);

        startAudioService();
        // Connect to the cache service
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            bindService(
                    new Intent("com.mivorio.dev86290.app252984.AudioCache.action.START", null,
                            this, AudioCacheService.class),
                    cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register a receiver for audio cache service broadcasts
        if (cacheServiceReceiver == null) {
            // The cache receiver hears download completion, status changes, files already cached,
            // deletions, cache file loads, cancellations and errors.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver(this);
            if (cacheServiceReceiver != null) {
                registerReceiver(cacheServiceReceiver, filter);
            }
        }

        // Register a receiver for audio service broadcasts
        if (audioServiceReceiver == null) {
            // The audio receiver hears player state, now-playing text, position, track changes and
            // errors; it ignores them while another playlist is loaded in the service.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev86290.app252984.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252984.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252984.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252984.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252984.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev86290.app252984.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev86290.app252984.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Outcomes of the load, save and expand requests sent by loadPlaylist, savePlaylist
            // and expandPlaylist arrive through these actions.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        AnalyticsHelper.activityStart(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding, which
        // would write the same file.
        if (playlistExpandable && !Podcast4560_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Disconnect the audio service
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        // The adapter stops reading cache state before the cache service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setStateSource(null);
        }

        // Disconnect the cache service
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // View references are dropped so the next lookup finds views from the current layout.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHooks.onStop(this);
        AnalyticsHelper.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds a fresh playlist from the bundled path, publishes it through the manager's static
     * current playlist, and asks the manager to expand it from the track file, title, description
     * and type arrays and to save the result. The result comes back as PLAYLIST_EXPANDED or ERROR,
     * both of which hide the spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast4560_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setPath("Podcast4560/podcast_playlist_252984_86290_4560")
                .setOwner(this).setSortMode(SortMode.MANUAL).setPlayOrder(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF).setEpisodeActivityName("com.mivorio.dev86290.app252984.Podcast4560_Episode").build();
        if (newPlaylist != null) {
            Podcast4560_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast4560_track_files);
            intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast4560_track_titles);
            intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast4560_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast4560_track_types);
            intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.FILENAME",
                    "Podcast4560_playlist.json");
            intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the user is told and the existing playlist is rebound
            // to the list.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    // The play order is sequential; the fallbacks to the playlist and
    // the audio service only apply when no order is set
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = PlayOrder.SEQUENTIAL;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, e.g. row 12 scrolled 30 pixels up gives
     * index 12 and top -30, which updateListAdapter passes to setSelectionFromTop; the player
     * state and current track are added when a playlist exists.
     */
    private void savePlaybackState() {
        // Save the position of the list view
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no first child, so the offset defaults to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service holds this playlist, whether it is playing, paused or stopped.
     */
    final boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist
                .isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Binds with a START action and AUTO_CREATE, which also creates the service if needed; the
     * flag prevents a second bind while the first is pending.
     */
    final void startAudioService() {
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent intent = new Intent("com.mivorio.dev86290.app252984.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app252984.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Without a refresh menu item the request is remembered in refreshPending and applied by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Also clears any pending request, so a spinner requested before the menu existed will not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Publishes the playlist through the manager's static current playlist before sending SAVE, so
     * the service saves this instance to the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.SAVE", null,
                Podcast4560.this, Podcast4560_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.FILENAME",
                "Podcast4560_playlist.json");

        Podcast4560_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Prefers the service's now-playing text and current file while the service is active,
     * skipping the placeholder "no track" text; otherwise describes the playlist's current item,
     * and falls back to the navigation title when nothing was found.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += audioItem.getFileName();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            title = buildTrackDescription(audioItem);
        }

        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, listPosition));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }

    /**
     * Throws for any mode other than ringtone, notification or alarm; setRingtone is only called
     * with those three.
     */
    private String getRingtoneTypeLabel(int mode) {
        String result;
        switch (mode) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + mode);
        }
        return result;
    }

    // Handles broadcasts from the audio cache service
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Holds the activity directly; the receiver is registered only between onStart and onStop.
         */
        final Podcast4560 podcast;

        public AudioCacheServiceReceiver(final Podcast4560 podcast) {
            super();
            this.podcast = podcast;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Podcast4560 activity = podcast;
            String action = intent.getAction();
            // Status changes only redraw the rows, which read cache state through the adapter.
            if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter) podcast
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADED"
                    .equals(action)
                    || "com.mivorio.dev86290.app252984.AudioCache.broadcast.ALREADY_IN_CACHE"
                    .equals(action)) {
                // Completion of a download, or a file already in cache, triggers playback only
                // when the request carried AUTOPLAY and the URI belongs to this playlist.
                String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    int trackIndex = -1;
                    if (podcast.playlist != null) {
                        trackIndex = podcast.playlist.indexOfUri(uri);
                    }
                    if (trackIndex != -1) {
                        if (intent.getBooleanExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", false)) {
                            if (podcast.audioService != null) {
                                podcast.audioService
                                        .setPlaylist(podcast.playlist);
                                podcast.audioService.updatePlaylist();
                                podcast.audioService
                                        .setStartedByUser(true);
                            }

                            Intent playIntent = new Intent(
                                    "com.mivorio.dev86290.app252984.audio.action.PLAY", null,
                                    podcast, AudioService.class);
                            // Tell the service what track index to play
                            playIntent.putExtra("com.mivorio.dev86290.app252984.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev86290.app252984.extra.PLAYER_TYPE", 2);

                            // The PLAY intent starts the service with the track index, and
                            // startAudioService then binds to it if not already bound or binding.
                            podcast.startService(playIntent);
                            podcast.startAudioService();
                        }
                    }
                }
            } else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.DELETED"
                    .equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    int index = -1;
                    if (podcast.playlist != null) {
                        index = podcast.playlist.indexOfUri(uri);
                    }
                    if (index != -1) {
                        Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.LOADED"
                    .equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                // Only the load of this podcast's cache file triggers a refresh of the rows' cache
                // state.
                if (filename != null && filename.equals("Podcast4560_cache.dat")) {
                    podcast.cacheLoadTask = new CacheRefreshTask(podcast);
                    if (podcast.cacheLoadTask != null) {
                        podcast.cacheLoadTask.execute();
                    }

                    BaseAdapter adapter = (BaseAdapter) podcast
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.CANCELLED"
                    .equals(action)) {
            } else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.ERROR"
                    .equals(action)) {
                // Cache errors are shown as a toast only when the message is non-empty.
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Handles broadcasts from the audio service
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast4560 podcast;

        public AudioServiceReceiver(final Podcast4560 podcast) {
            super();
            this.podcast = podcast;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            // Only react while our playlist is the one loaded in the service
            if (!podcast.isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev86290.app252984.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev86290.app252984.extra.STATE");
                intent.getIntExtra("com.mivorio.dev86290.app252984.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev86290.app252984.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The seek bar and time label are only updated when the seek bar exists; the
                // position is in milliseconds, as formatTime expects.
                int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app252984.extra.SEEK_POSITION", 0);
                if (podcast.seekBar != null) {
                    podcast.seekBar.setProgress(seekPosition);
                    if (podcast.currentTimeView == null) {
                        podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.currentTimeView != null) {
                        podcast.currentTimeView.setText(formatTime(seekPosition));
                    }
                }
            } else if ("com.mivorio.dev86290.app252984.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
            } else if ("com.mivorio.dev86290.app252984.broadcast.TRACK_CHANGED"
                    .equals(action)) {
            } else if ("com.mivorio.dev86290.app252984.broadcast.ERROR".equals(action)) {
                // Player errors replace the track title text.
                String errorText = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    podcast.setTrackTitle(errorText);
                }
            }
        }
    }

    /**
     * Applies playlist manager results: adopts the manager's loaded or expanded playlist, hands it
     * to the audio service, rebinds the list and manages the refresh spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast4560 podcast;

        public PlaylistManagerReceiver(final Podcast4560 podcast) {
            super();
            this.podcast = podcast;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean wasPlaying = false;
                if (podcast.audioService != null) {
                    // Computed before the playlist is replaced: true when the service has no
                    // playlist or holds one the same as the activity's current one, so the newly
                    // adopted playlist should take over playback.
                    wasPlaying = podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
                }
                RepeatMode newRepeatMode = RepeatMode.OFF;
                PlayOrder newPlayOrderPreference = podcast.getPlayOrder();
                Playlist existingPlaylist = Podcast4560_PlaylistManager
                        .getCurrentPlaylist();
                if (existingPlaylist != null) {
                    // The manager's current playlist becomes the activity's, with repeat forced to
                    // OFF and the play order taken from getPlayOrder.
                    podcast.playlist = existingPlaylist;
                    // Podcasts always use repeat mode OFF
                    podcast.playlist.setRepeatMode(newRepeatMode);
                    podcast.playlist.setPlayOrder(newPlayOrderPreference);

                    podcast.syncServicePlaylist(podcast.playlist);

                    podcast.updateListAdapter(podcast.getListView());

                    // A loaded playlist is saved straight back; the expanded case below skips this
                    // because the expand request already asked the manager to save after
                    // expanding.
                    podcast.savePlaylist();

                    if (wasPlaying) {
                        podcast.audioService
                                .setPlaylist(podcast.playlist);
                        podcast.audioService.updatePlaylist();
                        // setUseCache follows the static download flag, so playback uses cached
                        // files only when downloads are enabled.
                        podcast.audioService.setUseCache(downloadMenuEnabled);
                    }
                    // Rebuilds the options menu so the refresh and "go to current track" items
                    // reflect the new playlist.
                    podcast.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved copy could be loaded, so the playlist is built by expansion instead.
                podcast.expandPlaylist();
            } else if ("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean wasPlaying = false;
                if (podcast.audioService != null) {
                    wasPlaying = podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
                }
                RepeatMode newRepeatMode = RepeatMode.OFF;
                PlayOrder newPlayOrderPreference = podcast.getPlayOrder();
                Playlist existingPlaylist = Podcast4560_PlaylistManager
                        .getCurrentPlaylist();
                if (existingPlaylist != null) {
                    podcast.playlist = existingPlaylist;
                    // Podcasts always use repeat mode OFF
                    podcast.playlist.setRepeatMode(newRepeatMode);
                    podcast.playlist.setPlayOrder(newPlayOrderPreference);

                    podcast.syncServicePlaylist(podcast.playlist);

                    podcast.updateListAdapter(podcast.getListView());

                    if (wasPlaying) {
                        podcast.audioService
                                .setPlaylist(podcast.playlist);
                        podcast.audioService.updatePlaylist();
                        podcast.audioService.setUseCache(downloadMenuEnabled);
                    }
                    podcast.invalidateOptionsMenu();
                }
                // The spinner is hidden even when the manager had no playlist to hand over.
                podcast.hideRefreshProgress();
            } else if ("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String stateName = intent
                        .getStringExtra("com.mivorio.dev86290.app252984.PlaylistManager.extra.STATUS");
                if (stateName != null) {
                    // valueOf throws for a status name not in PlaylistLoadState; only
                    // ERROR_EXPANDING changes anything, by hiding the spinner.
                    PlaylistLoadState state = PlaylistLoadState
                            .valueOf(stateName);
                    switch (state) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast4560 podcast;

        // Handles broadcasts sent when ringtones and alarm sounds are set
        public SetRingtoneReceiver(final Podcast4560 podcast) {
            super();
            this.podcast = podcast;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app252984.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev86290.app252984.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
