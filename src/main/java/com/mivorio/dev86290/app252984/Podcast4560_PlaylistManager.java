/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, driven by intents
 * whose action strings and extras are declared at the end of the class, and reports each outcome
 * by broadcast. LOAD reads a file through PlaylistStore and accepts it only if its timestamp is
 * within the cache age. EXPAND builds a new Playlist from the static current playlist plus string
 * array resources through PlaylistExpander, and can save the result. SAVE writes the current
 * playlist to a private file. Every state change is also written to private SharedPreferences, so
 * the static helpers can report progress without a service instance, while CANCEL is acted on in
 * onStartCommand.
 */
package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * The PlayListManager handles the loading, saving and expansion of playlist data.
 * The service is intended to run on a separate thread, to keep the main UI responsive.
 */
public class Podcast4560_PlaylistManager extends IntentService {

    /**
     * Store of the current load or save job; replaced by each loadPlaylist and savePlaylist call
     * and read from the main thread by onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Expander of the latest EXPAND job; left in place after the job so later cancellation checks
     * still see it.
     */
    private volatile PlaylistExpander playlistExpander;

    /**
     * In-memory copy of the last state passed to updateStatus; broadcasts take their STATUS extra
     * from here, not from preferences.
     */
    private volatile PlaylistLoadState status = PlaylistLoadState.UNKNOWN;

    /**
     * Kept static so the loaded or expanded playlist outlives this service instance, which
     * IntentService stops once its queue is empty; EXPAND and SAVE both start from it.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by the
     * same instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    /* Class accessors */

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Reads the persisted state rather than the instance field, so it works from any component
     * holding a Context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistLoadState status = readStatus(context);
        return (status == PlaylistLoadState.LOADING || status == PlaylistLoadState.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistLoadState.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistLoadState status = readStatus(context);
        return (status == PlaylistLoadState.SAVING || status == PlaylistLoadState.EXPANDING);
    }

    /**
     * Returns UNKNOWN when nothing is stored. A stored string that is not a PlaylistLoadState constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistLoadState readStatus(ContextWrapper context) {
        // Falls back to UNKNOWN when the key is absent, e.g. before the first job of a fresh
        // install.
        PlaylistLoadState result = PlaylistLoadState.UNKNOWN;
        final SharedPreferences prefs
                = context.getSharedPreferences("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(Podcast4560_PlaylistManager.PlaylistManager_Status)) {
            final String statusName = prefs.getString(Podcast4560_PlaylistManager.PlaylistManager_Status, PlaylistLoadState.UNKNOWN.name());
            result = PlaylistLoadState.valueOf(statusName);
        }
        return result;
    }

    /**
     * commit() writes synchronously, so by the time this returns, readStatus from another
     * component sees the new state; the field is set first so a broadcast sent right after carries
     * the same value.
     */
    private void updateStatus(final PlaylistLoadState value) {
        status = value;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(Podcast4560_PlaylistManager.PlaylistManager_Status, value.name());
                editor.commit();
            }
        }
    }

    /* Android Service methods */
    public Podcast4560_PlaylistManager() {
        super("Podcast4560_PlaylistManager");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent reaches the worker queue, so CANCEL takes
        // effect at once instead of waiting behind the running job.
        if (intent != null) {
            final String action = intent.getAction();
            if (PlaylistManager_ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.jobStatus = JobStatus.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                this.stopSelf();
            }
        }
        // CANCEL intents are still queued by the superclass; onHandleIntent ignores them.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left alone, so a write in progress is not marked cancelled
        // when the service is torn down.
        if (status != PlaylistLoadState.SAVING) {
            if (playlistStore != null && (playlistStore.jobStatus == JobStatus.PENDING || playlistStore.jobStatus == JobStatus.RUNNING)) {
                playlistStore.jobStatus = JobStatus.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (PlaylistManager_ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistLoadState.LOADING);
                final String filename = intent.getStringExtra(PlaylistManager_EXTRA_FILENAME);
                // Default is 1000*60*60*24 = 86,400,000 ms, one day; the product fits in an int
                // before widening to long.
                final long cacheTimeMillisecs = intent.getLongExtra(PlaylistManager_EXTRA_CACHE_TIME_MILLISECS,
                        (1000 * 60 * 60 /* 1 hr */ * 24 /* 1 day */));
                // An absent or empty filename skips loading and is reported through broadcastError
                // with ERROR_LOADING.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistLoadState.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist result = loadPlaylist(filename, cacheTimeMillisecs);
                    // Cancellation from any source wins over the load result, even when a playlist
                    // was read successfully.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistLoadState.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (result != null) {
                            if (result != null) {
                                final Intent i = new Intent();
                                i.setAction(PlaylistManager_BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = result;
                                i.putExtra(PlaylistManager_EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else {
                            final Intent i = new Intent();
                            i.setAction(PlaylistManager_BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(PlaylistManager_EXTRA_STATUS, status.name());
                            i.putExtra(PlaylistManager_EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    }

                }

            } else if (PlaylistManager_ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistLoadState.EXPANDING);

                // Snapshot of the static field, so a concurrent setCurrentPlaylist does not change
                // the playlist mid-expansion.
                final Playlist currentPlaylist_Expanding = currentPlaylist;
                if (currentPlaylist_Expanding != null) {
                    final String currentPlaylist_Expanding_PlaylistId = currentPlaylist_Expanding.getId();
                    // All four extras must name string array resources. A missing extra gives 0,
                    // which is no valid resource id, so the expansion ends in ERROR_EXPANDING.
                    final int filesResId = intent.getIntExtra(PlaylistManager_EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(PlaylistManager_EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(PlaylistManager_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(PlaylistManager_EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(PlaylistManager_EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename passes this test, but
                    // savePlaylist then rejects it and reports ERROR_SAVING after the EXPANDED
                    // broadcast.
                    final boolean saveAfterExpanding = (!"".equals(filename)
                            ? intent.getBooleanExtra(PlaylistManager_EXTRA_SAVE_AFTER_EXPANDING, false) : false);
                    final Playlist result;
                    // A prior CANCEL fails the job here before any resources are read; the later
                    // !cancelled test keeps a second error broadcast from being sent for it.
                    if (cancelled) {
                        updateStatus(PlaylistLoadState.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist_Expanding.getId());
                        result = null;
                    } else if (currentPlaylist_Expanding != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(currentPlaylist_Expanding);

                            if (playlistExpander != null && filesResId != 0 && titlesResId != 0
                                    && descriptionsResId != 0 && trackTypesResId != 0) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The new playlist copies description, author, image URL and link
                                // from the current one and gets its tracks from the four resource
                                // arrays.
                                result = playlistExpander.setDescription(currentPlaylist_Expanding.getDescription())
                                        .setAuthor(currentPlaylist_Expanding.getAuthor())
                                        .setImageUrl(currentPlaylist_Expanding.getImageUrl())
                                        .setLink(currentPlaylist_Expanding.getLink())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                result = null;
                            }
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }

                    // Expander cancellation is checked before the result, so a cancel during build
                    // reports CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Cancelled
                        updateStatus(PlaylistLoadState.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist_Expanding_PlaylistId);
                    } else if (result != null) {
                        updateStatus(PlaylistLoadState.EXPANDED);
                        if (result != null) {
                            final Intent i = new Intent();
                            i.setAction(PlaylistManager_BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers get
                            // the broadcast, so they can fetch it through getCurrentPlaylist.
                            currentPlaylist = result;
                            i.putExtra(PlaylistManager_EXTRA_PLAYLIST_ID, result.getId());
                            sendBroadcast(i);
                        }
                        if (saveAfterExpanding) {
                            // Saving runs on this same worker thread, so the state moves from
                            // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(result, filename);
                        }

                    } else if (!cancelled) {
                        updateStatus(PlaylistLoadState.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylist_Expanding_PlaylistId);
                    }
                } else {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // neither filename nor playlist id.
                    updateStatus(PlaylistLoadState.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (PlaylistManager_ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistLoadState.SAVING);
                final Playlist currentPlaylist_Saving = currentPlaylist;
                final String filename = intent.getStringExtra(PlaylistManager_EXTRA_FILENAME);
                // A null current playlist or missing filename is rejected inside savePlaylist with
                // ERROR_SAVING.
                savePlaylist(currentPlaylist_Saving, filename);
            } else if (PlaylistManager_ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    /**
     * Returns the playlist only when its stored timestamp is fresh enough; otherwise returns null
     * and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long cacheTimeMillisecs) {
        Playlist result = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before loading, so age is measured from the start of the read, not its
                // end.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed store yields null without changing status, which stays
                // LOADING.
                if (playlistStore.isCancelled() == false
                        && playlistStore.jobStatus != JobStatus.ERROR) {
                    long age = now - playlistStore.timestamp;

                    // E.g. a timestamp one hour old gives age 3,600,000, within the 86,400,000
                    // default, so FRESH; a timestamp in the future gives a negative age and counts
                    // as STALE.
                    if (cacheTimeMillisecs > 0) {
                        if (age >= 0 && age <= cacheTimeMillisecs) {
                            result = new Playlist(playlistStore, this);
                            updateStatus(PlaylistLoadState.FRESH);
                        } else {
                            updateStatus(PlaylistLoadState.STALE);
                        }
                    } else {
                        result = new Playlist(playlistStore, this);
                        updateStatus(PlaylistLoadState.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistLoadState.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistLoadState.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Writes through PlaylistStore to a private app file, overwriting any file of that name, and
     * always ends in either a SAVED broadcast or an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistLoadState.SAVING);
            playlistStore = new PlaylistStore(playlist);
            try {
                if (playlistStore != null) {
                    DataOutputStream out = null;
                    try {
                        // The job status tracks the write so onDestroy and CANCEL can see a save
                        // is in progress.
                        playlistStore.jobStatus = JobStatus.RUNNING;
                        out = new DataOutputStream(
                                new BufferedOutputStream(
                                        openFileOutput(filename, MODE_PRIVATE)));
                        playlistStore.write(out);
                        playlistStore.jobStatus = JobStatus.DONE;
                    } catch (IOException e) {
                        playlistStore.jobStatus = JobStatus.ERROR;
                        throw e;
                    } finally {
                        // Buffered bytes must be flushed before close; a flush failure is rethrown
                        // while close still runs in the inner finally.
                        if (out != null) {
                            try {
                                out.flush();
                            } catch (IOException e) {
                                throw e;
                            } finally {
                                out.close();
                            }
                        }
                    }

                    updateStatus(PlaylistLoadState.SAVED);
                    final Intent i = new Intent();
                    i.setAction(PlaylistManager_BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(PlaylistManager_EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                }
                // Leaves before the error reporting below, which is reached only on rejected input
                // or an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistLoadState.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Reads the STATUS extra from the instance field, so callers must call updateStatus first; the
     * filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent i = new Intent();
        i.setAction(PlaylistManager_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(PlaylistManager_EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(PlaylistManager_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(PlaylistManager_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }



	/* Broadcast and intent static String declarations */
            
    /*
     * Broadcast intents. Receivers should call setAction and addCategory with the
     * values defined by these constants.
     */
    
    /* Playlist loaded successfully. */
    static final String PlaylistManager_BROADCAST_PLAYLIST_LOADED
        = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_LOADED";
    
    /* Playlist load failed. */
    static final String PlaylistManager_BROADCAST_PLAYLIST_NOT_LOADED
        = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";    
    
    /* Playlist expansion succeeded. */
    static final String PlaylistManager_BROADCAST_PLAYLIST_EXPANDED
        = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_EXPANDED";    
    
    /* Playlist was saved successfully. */
    static final String PlaylistManager_BROADCAST_PLAYLIST_SAVED
        = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.PLAYLIST_SAVED";  
    
    /**
     * Sent by broadcastError for bad input, cancellation, and failed expansion or save; carries
     * STATUS and, when known, FILENAME or PLAYLIST_ID.
     */
    static final String PlaylistManager_BROADCAST_ERROR
    		= "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.broadcast.ERROR";    
    
    /*
     * Actions.
     */
            
    /* Load the playlist with the filename
     * supplied as an extra.
     */
	static final String PlaylistManager_ACTION_LOAD
	    = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.LOAD";    
    
    /*
     * Expand a playlist. Requires at least:
     * PlaylistManager_EXTRA_FILES_RES_ID
     * PlaylistManager_EXTRA_TITLES_RES_ID
     * A Playlist object must have been previously loaded.
     */
	static final String PlaylistManager_ACTION_EXPAND
	    = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.EXPAND";    
    
    /*
     * Save the current playlist in the designated
     * file. Requires at least:
     * PlaylistManager_EXTRA_FILENAME
     */
	static final String PlaylistManager_ACTION_SAVE
	    = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.SAVE";    
    
    /*
     * Cancel playlist operation
     */
	static final String PlaylistManager_ACTION_CANCEL
	    = "com.mivorio.dev86290.app252984.Podcast4560.PlaylistManager.action.CANCEL";    
	
	/*
	 * Extras and Status static string declarations
	 */
	
            
    /*
     * Status for preferences. 
     */
    static final String PlaylistManager_Status = "STATUS";    
    
    /*
     * Name of the output file in which the 
     * expanded playlist is to be saved. 
     */
	static final String PlaylistManager_EXTRA_FILENAME
	    = "com.mivorio.dev86290.app252984.PlaylistManager.extra.FILENAME";    
    
    /*
     * Resource id of the file list string array
     */
	static final String PlaylistManager_EXTRA_FILES_RES_ID
	    = "com.mivorio.dev86290.app252984.PlaylistManager.extra.FILES_RES_ID";    
    
    /*
     * Resource id of the title list string array
     */
	static final String PlaylistManager_EXTRA_TITLES_RES_ID
	    = "com.mivorio.dev86290.app252984.PlaylistManager.extra.TITLES_RES_ID";    
    
    /*
     * Resource id of the description list string array
     */
	static final String PlaylistManager_EXTRA_DESCRIPTIONS_RES_ID
	    = "com.mivorio.dev86290.app252984.PlaylistManager.extra.DESCRIPTIONS_RES_ID";   
    
    /*
     * Resource id of the track type list string array
     */
	static final String PlaylistManager_EXTRA_TRACK_TYPES_RES_ID
	    = "com.mivorio.dev86290.app252984.PlaylistManager.extra.TRACK_TYPES_RES_ID";    
    
    /*
     * ID of an existing playlist
     */
	static final String PlaylistManager_EXTRA_PLAYLIST_ID
	    = "com.mivorio.dev86290.app252984.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Holds a PlaylistLoadState constant name.
     */
    static final String PlaylistManager_EXTRA_STATUS 
    		= "com.mivorio.dev86290.app252984.PlaylistManager.extra.STATUS";
    
    /**
     * Long maximum age in milliseconds for LOAD; one day when absent, and zero or below accepts
     * any age.
     */
    static final String PlaylistManager_EXTRA_CACHE_TIME_MILLISECS
    		= "com.mivorio.dev86290.app252984.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /*
     * Save playlist and flush to file after expanding.
     */
	static final String PlaylistManager_EXTRA_SAVE_AFTER_EXPANDING
	    = "com.mivorio.dev86290.app252984.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
}
