/*
 * Runs an Android service that fronts an audio file cache. Most AudioCacheStore calls on it go to
 * a delegate map held in cache. Downloads, cache saving and cache loading are handed to
 * FileDownloader, AudioCacheSaver and AudioCacheLoader as separate started services. Their results
 * come back as broadcasts to three nested receivers, which update the shared fields (cache, the
 * loading and saving names, pendingFileName, loadedFileName) and rebroadcast under AudioCache
 * actions for the front end. Switching caches is a two-step chain: switchCache saves the loaded
 * file, and the saver receiver then loads the pending one. onCreate must run first, since it sets
 * up networking and registers the receivers.
 */
package com.mivorio.dev86290.app252984;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheStore itself so clients holding the service can query the cache through it.
 * Lookups still return fallback values once onDestroy has set cache to null.
 */
public class AudioCacheService extends Service implements AudioCacheStore {

    /*
     * Channels
     * AudioCache                   For front-end playing, downloading, etc
     * FileDownloader               For individual file downloader callbacks
     * AudioCacheLoader             For file cache loader callbacks
     * AudioCacheSaver              For file cache saver callbacks
     *
     */

    String loadedFileName = "";
    /**
     * Name of the load in progress. loadCache sets it, and it is cleared when the loader reports
     * LOADED, CANCELLED or ERROR for that name. Results carrying any other name are ignored, and a
     * second loadCache with the same name is skipped. It stays null until onCreate registers the
     * loader receiver and sets it to empty.
     */
    String loadingFileName;
    boolean loading;
    /**
     * Cache file that switchCache wants loaded once the current one is saved. The saver receiver
     * loads it after any save outcome; empty means no switch is waiting.
     */
    String pendingFileName = "";
    /**
     * Delegate store. It is replaced wholesale by the parcelled map on each LOADED result and set
     * to null in onDestroy, so a reference taken earlier may point at a map that is no longer in
     * use.
     */
    AudioCacheStore cache = new AudioCacheMap();
    /**
     * Kept only here. The delegate map gets a ServiceCacheListener instead, in onCreate and after
     * each load.
     */
    CacheListener listener;
    /**
     * Save in progress, the counterpart of loadingFileName. saveCache skips a request for the same
     * name, and the saver receiver accepts results only for this name.
     */
    String savingFileName;
    boolean saving;
    private final Handler handler = new Handler();
    /**
     * Each receiver is created and registered in onCreate and unregistered in onDestroy; null
     * means it is not registered.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Each delegating method falls back to a neutral value when cache is null: an empty item, an
     * empty string, false, -1 or NONE. The setters then do nothing.
     */
    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }

    @Override
    public final void setListener(CacheListener cacheListener) {
        listener = cacheListener;
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    @Override
    public final void updateItem(String uri, int progress, CacheState status) {
        if (cache != null) {
            cache.updateItem(uri, progress, status);
        }
    }

    @Override
    public final void setStatus(String uri, CacheState status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cache != null) {
            cache.setPath(uri, path);
        }
    }

    /**
     * Rebroadcasts a finished download on the AudioCache channel with the source uri, the stored
     * path and whether playback should start. The DEFAULT category lets it match filters that add
     * that category.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    @Override
    public final void setCached(String uri, boolean cached) {
        if (cache != null) {
            cache.setCached(uri, cached);
        }
    }

    /**
     * Returns true when the file was found in the cache or a download was started, not when the
     * download finished. It returns false for a null cache, an empty uri or no network. Example:
     * with overwrite false, an item marked cached whose file still exists is set to READY and
     * announced with ALREADY_IN_CACHE, and the network is not checked. If that file is gone, the
     * item falls through and is downloaded again.
     */
    public final boolean download(String selectedFile, boolean overwrite, boolean autoplay) {
        if (cache == null) {
            return false;
        }
        if (selectedFile == null || selectedFile.length() <= 0) {
            return false;
        }
        if (!overwrite && cache.isCached(selectedFile)) {
            String filePath = cache.getFilePath(selectedFile);
            if (new File(filePath).exists()) {
                cache.setStatus(selectedFile, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI", selectedFile);
                intent.putExtra("com.mivorio.dev86290.app252984.extra.TO_PATH", filePath);
                intent.putExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // The network check comes after the cache shortcut, so a cached file is still served
        // offline. When it fails, the status is left unchanged and nothing is broadcast.
        if (!NetworkUtil.isAvailable()) {
            return false;
        }
        // The item is queued before the downloader starts. The downloader receiver later moves it
        // to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
        cache.setStatus(selectedFile, CacheState.QUEUED);
        // Creates the cache directory if needed so the downloader has somewhere to write. The
        // result of mkdirs is not checked.
        new File(cache.getCacheDirectory()).mkdirs();
        String path = cache.createFilePath(selectedFile);
        // The new path is stored before the intent is built, and TO_PATH reads it back through
        // getFilePath.
        cache.setPath(selectedFile, path);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI", selectedFile);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.TO_PATH", cache.getFilePath(selectedFile));
        intent.putExtra("com.mivorio.dev86290.app252984.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", autoplay);
        // The downloader always gets OVERWRITE false. The overwrite argument only decides whether
        // the cache shortcut above is tried.
        intent.putExtra("com.mivorio.dev86290.app252984.extra.OVERWRITE", false);
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev86290.app252984.extra.UNACCEPTABLE_MIME_TYPES", arrayList);
        startService(intent);
        return true;
    }

    /**
     * Generic error on the AudioCache channel with an empty FILE extra. It is used for loader and
     * saver failures and for download errors without a message. broadcastErrorMessage and
     * broadcastFileError send the same action with a file name.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name, so receivers get a string rather than a CacheState.
     */
    final void broadcastStatusChange(String file, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Sent when the downloader reports that transfer began, after the item's status is set to
     * DOWNLOADING.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    @Override
    public final boolean contains(String uri) {
        return cache != null ? cache.contains(uri) : false;
    }

    /**
     * Announces a removed file with its uri and former path, in the same shape as the DOWNLOADING
     * broadcast.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(String uri) {
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final int getProgress(String uri) {
        return cache != null ? cache.getProgress(uri) : -1;
    }

    final void broadcastErrorMessage(String file, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILE", file);
        sendBroadcast(intent);
    }

    @Override
    public final CacheState getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheState.NONE;
    }

    @Override
    public final String getFilePath(String uri) {
        return cache != null ? cache.getFilePath(uri) : "";
    }

    @Override
    public final String getFileName(String uri) {
        return cache != null ? cache.getFileName(uri) : "";
    }

    @Override
    public final String createFilePath(String uri) {
        return cache != null ? cache.createFilePath(uri) : "";
    }

    /**
     * Starts AudioCacheSaver with the whole delegate map as a parcelable extra. Null or empty
     * names, a missing cache and a save already running under the same name are ignored. A save
     * under a different name starts alongside the running one. saving and savingFileName are set
     * before startService so the saver receiver can match the result.
     */
    final void saveCache(String fn) {
        if (fn==null||fn.length()==0||cache==null || fn.equals(savingFileName) ) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // cache holds an AudioCacheMap, the type created in onCreate and returned by the loader,
        // which lets it be parcelled.
        intent.putExtra("com.mivorio.dev86290.app252984.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", fn);
        saving = true;
        savingFileName = fn;
        startService(intent);
        return;
    }

    /**
     * Starts AudioCacheLoader for the named file; the map itself arrives later in the LOADED
     * broadcast. The guards match saveCache's. A matching pending name is cleared because this
     * load fulfils it.
     */
    final void loadCache(String fn) {
        if (fn==null||fn.length()==0||cache==null||fn.equals(loadingFileName)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", fn);
        loading = true;
        loadingFileName = fn;
        startService(intent);
        if (fn.equals(pendingFileName)) {
            pendingFileName = "";
        }
    }

    /**
     * Example: with a.dat loaded, switchCache("b.dat") stores b.dat as pending and saves a.dat.
     * When the saver reports SAVED, CANCELLED or ERROR for a.dat, its receiver calls
     * loadCache("b.dat"). With nothing loaded yet, b.dat is loaded at once. Asking for the name
     * already loaded just drops any pending switch.
     */
    public final void switchCache(String fn) {
        if ( fn==null ||fn.length()==0)
        {
            return;
        }

        if ( loadedFileName == null || loadedFileName.length()==0) {
            loadCache(fn);
        }
        else if (!fn.equals(loadedFileName)){
          // the new cache is loaded once the current one has been saved
          this.pendingFileName = fn;
          // If a save of the loaded file is already running, saveCache skips this one. The running
          // save's result still triggers the pending load.
          saveCache(loadedFileName);
        }
        else {
            this.pendingFileName = "";
        }



    }

    public final void cancelDownload(String selectedFile) {
        if (cache == null) {
            return;
        }
        if (selectedFile == null || selectedFile.length() <= 0) {
            return;
        }
        // only a running download is cancelled
        CacheState status = cache.getStatus(selectedFile);
        if (status != CacheState.DOWNLOADING) {
            return;
        }
        // The cancel request goes to FileDownloader as a start command keyed by the source uri.
        // The status changes only when its CANCELLED broadcast arrives.
        Intent intent = new Intent("com.mivorio.dev86290.app252984.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FROM_URI", selectedFile);
        startService(intent);
    }

    /**
     * Returns true for any cached item, even when its path is empty and nothing is done. A file
     * already missing from disk only clears the cached flag. An existing file is deleted
     * asynchronously, and DeleteCallback receives the uri and path.
     */
    public final boolean deleteCachedFile(String selectedFile) {
        if (cache == null) {
            return false;
        }
        if (selectedFile == null || selectedFile.length() <= 0) {
            return false;
        }
        if (!cache.isCached(selectedFile)) {
            return false;
        }
        String filePath = cache.getFilePath(selectedFile);
        if (filePath != null && filePath.length() > 0) {
            if (new File(filePath).exists()) {
                new FileDeleteTask(new DeleteCallback(this, selectedFile, filePath)).execute(new String[]{filePath});
            } else {
                // Besides clearing the flag, the status returns to READY.
                cache.setCached(selectedFile, false);
                cache.setStatus(selectedFile, CacheState.READY);
            }
        }
        return true;
    }


    /**
     * The SAVED and LOADED rebroadcasts carry only the cache file name.
     */
    final void broadcastSaved(String fn) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", fn);
        sendBroadcast(intent);
        return;
    }

    final void broadcastLoaded(String fn) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", fn);
        sendBroadcast(intent);
        return;
    }

    /**
     * Bound clients get a LocalBinder wrapping this instance, so they can call its methods
     * directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        // NetworkUtil is initialised before download relies on NetworkUtil.isAvailable.
        NetworkUtil.init(this);

        // A missing cache or the shared EMPTY instance is replaced, so the listener below is never
        // attached to EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // ServiceCacheListener links change callbacks from the map back to this service. The
        // loader receiver attaches a new one whenever a loaded map replaces cache.
        cache.setListener(new ServiceCacheListener(this));

        // Because of the null checks, each receiver is registered at most once while this instance
        // lives.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev86290.app252984.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app252984.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // Registering the saver receiver also resets the saving state, so no leftover name
                // blocks saveCache.
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFileName = "";
            }
        }


    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts from this app.
        // Older versions use the two-argument form, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before cache is cleared, because their handlers read
        // service.cache without a null check.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // savingFileName was just reset, so the duplicate check cannot skip this request. With the
        // saver receiver gone, the save's result is no longer handled here. An empty
        // loadedFileName means nothing is saved.
        saveCache(loadedFileName);  //save unsaved data before exiting


        if (cache != null) {
            // Detaching the listener first drops the map's link back to this service through
            // ServiceCacheListener.
            cache.setListener(null);
        }
        cache = null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null action or START only keeps the service started. SET_ITEM and unknown actions are
        // ignored as well. SAVE_CACHE and LOAD_CACHE fall back to the default cache file name when
        // FILENAME is missing or empty.
        String action = intent.getAction();

        if (action != null && !action.equals("com.mivorio.dev86290.app252984.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev86290.app252984.AudioCache.action.SAVE_CACHE")) {
                String fName = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (fName==null || fName.length()==0) {
                    fName = "com.mivorio.dev86290.app252984_cache.dat";
                }
                saveCache(fName);
            } else if (action.equals("com.mivorio.dev86290.app252984.AudioCache.action.LOAD_CACHE")) {
                String fName = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (fName==null || fName.length()==0) {
                    fName = "com.mivorio.dev86290.app252984_cache.dat";
                }
                loadCache(fName);
            } else if (action.equals("com.mivorio.dev86290.app252984.AudioCache.action.SET_ITEM")) {
            } else {
                if (action.equals("com.mivorio.dev86290.app252984.AudioCache.action.DOWNLOAD")) {
                    String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app252984.extra.OVERWRITE", false);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", false);
                    // The boolean result is dropped here, so a rejected request such as an empty
                    // uri or no network sends no broadcast.
                    download(uri, overwrite, autoplay);
                } else if (action.equals("com.mivorio.dev86290.app252984.AudioCache.action.DELETE")) {
                    String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                    deleteCachedFile(uri);
                }
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // new start requests are pending.
        return START_NOT_STICKY;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Used for both cancelled loads and cancelled saves; only the FILENAME value tells them apart.
     */
    final void broadcastCancelled(String fn) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", fn);
        sendBroadcast(intent);
    }

    /**
     * Same ERROR action as broadcastError, but FILE names the affected file.
     */
    final void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252984.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Handles AudioCacheLoader results for the service. Every branch acts only when FILENAME
     * equals loadingFileName, so results of superseded or unknown loads are dropped and the
     * loading state is left as it is.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService svc)
        {
            super();
            this.service = svc;
        }

        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            String act = intent.getAction();
            if ("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.LOADED".equals(act))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (filename!=null && filename.equals(service.loadingFileName)){
                    service.loadedFileName = filename;
                    // The loaded map replaces the delegate outright; entries from the old map are
                    // not merged into it.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app252984.extra.AUDIO_CACHE");
                    if (filename.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    // The new map needs the ServiceCacheListener that the replaced one carried.
                    service.cache.setListener(new ServiceCacheListener(service));
                    service.broadcastLoaded(filename);
                    // The loading state is cleared only after the cache is swapped and LOADED is
                    // rebroadcast.
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
            else
            {

                if ("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.CANCELLED".equals(act))
                {
                    final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                    if (filename!=null && filename.equals(service.loadingFileName)){
                        service.broadcastCancelled(filename);
                        service.loading = false;
                        service.loadingFileName = "";
                    }
                }
                else if ("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.ERROR".equals(act))
                {
                    final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                    if (filename!=null && filename.equals(service.loadingFileName)){
                        service.broadcastError();
                        service.loading = false;
                        service.loadingFileName = "";
                    }
                }
            }
        }


    }

    /**
     * Each outcome for the current save (success, cancel or error) clears the saving state and
     * then starts any pending load. A cache switch therefore goes ahead even when the save fails.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService svc)
        {
            super();
            this.service = svc;
        }

        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            String act = intent.getAction();
            if ("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.SAVED".equals(act))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (filename!=null && filename.equals(service.savingFileName)){
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFileName = "";
                    // pendingFileName is read after saving is cleared. loadCache also clears a
                    // matching pending name itself, and the explicit reset covers the case where
                    // loadCache returned early.
                    if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }

                }
            }
            else
            {

                if ("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.CANCELLED".equals(act))
                {
                    final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                    if (filename!=null && filename.equals(service.savingFileName)){
                        service.broadcastCancelled(filename);
                        service.saving = false;
                        service.savingFileName = "";
                        if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
                            service.loadCache(service.pendingFileName);
                            service.pendingFileName = "";
                        }
                    }
                }
                else if ("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.ERROR".equals(act))
                {
                    final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                    if (filename!=null && filename.equals(service.savingFileName)){
                        service.broadcastError();
                        service.saving = false;
                        service.savingFileName = "";
                        if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
                            service.loadCache(service.pendingFileName);
                            service.pendingFileName = "";
                        }
                    }
                }
            }
        }


    }

    /**
     * Mirrors FileDownloader results into the delegate map and rebroadcasts some of them on the
     * AudioCache channel. Only non-empty uris already present in the map are handled; others are
     * ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService svc)
        {
            super();
            this.service = svc;
        }

        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            String act = intent.getAction();
            // DOWNLOADING is tested on its own, ahead of the DOWNLOADED chain. Since an intent
            // carries one action, at most one branch runs.
            if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADING".equals(act))
            {
                final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.TO_PATH");
                    service.cache.setStatus(uri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(uri, toPath);

                }
            }


            if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADED".equals(act))
            {
                final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.TO_PATH");
                    // The file is marked cached and DOWNLOADED. Its path was stored by download,
                    // and the autoplay flag comes back from the downloader's broadcast.
                    service.cache.setCached(uri, true);
                    service.cache.setStatus(uri, CacheState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(uri, toPath, autoplay);
                }
            }
            else
            {

                if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.CANCELLED".equals(act))
                {
                    final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                    if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                        // A cancelled download only changes the status. No AudioCache broadcast is
                        // sent, and the cached flag is left as it was.
                        service.cache.setStatus(uri, CacheState.CANCELLED);
                    }
                }
                else if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.ERROR".equals(act))
                {
                    final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                    if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                        service.cache.setStatus(uri, CacheState.ERROR);
                        String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE");
                        // Without a message, the generic ERROR broadcast with an empty FILE extra is
                        // sent. Otherwise the message is forwarded through broadcastErrorMessage.
                        if (errorMessage==null || errorMessage.length()<=0){
                            service.broadcastError();
                        } else {
                            service.broadcastErrorMessage(uri, errorMessage);
                        }
                    }
                }
            }
       }


    }
}
