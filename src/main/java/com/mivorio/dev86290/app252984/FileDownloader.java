/*
 * Downloads a URL to a file on the IntentService worker thread and reports each stage through
 * broadcasts: DOWNLOADING before the connection opens, then DOWNLOADED, ERROR or CANCELLED.
 * onHandleIntent reads the request extras and calls downloadFile, which resolves the target file,
 * holds a Wi-Fi lock and streams the data through HttpDownloader with a DownloadTask. Cancel
 * requests are caught in onStartCommand, which runs on the main thread, so they set the volatile
 * cancelled flags while a download is still running instead of waiting in the queue behind it.
 */
package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Both fields are written on one thread and read on another, hence volatile; fromUri holds the
     * request being handled so that a cancel can be matched to it.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;

	public FileDownloader() {
	    super("FileDownloader");	
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = 
				intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		// A missing source or target is reported as an error broadcast, and fromUri may itself be
		// null in that broadcast.
		if ((fromUri == null) || (toPath == null)) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters));
			return;
		}

		File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		
		// A cancel seen after downloadFile returns takes precedence over any file it produced, so
		// no DOWNLOADED broadcast is sent.
		if (cancelled) {
			broadcastCancelled(fromUri);
			return;
		}
		
		// A null file means downloadFile has already broadcast the error.
		if (downloadedFile != null) {
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			String filePathName = downloadedFile.getAbsolutePath();
			Intent downloadedIntent = new Intent();
			downloadedIntent.setAction(ACTION_DOWNLOADED);
			downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
			downloadedIntent.putExtra(EXTRA_TO_PATH, filePathName);
			downloadedIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
			sendBroadcast(downloadedIntent);
		}
		
	}
	
	/**
	 * Created for each download; onStartCommand and onDestroy set its cancelled flag.
	 */
	DownloadTask downloadTask;
	
	private File downloadFile(String fromUri, String toPath, String accept, 
			Collection<String> unacceptableMimeTypes, boolean overwrite) {
		File file = null;
		if ((fromUri == null) || (toPath == null))
			return file;
		file = new File(toPath);
		// A directory target gets a file name guessed from the URL, and a null guess throws
		// instead of writing to the directory itself.
		if (file.isDirectory()) {
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			file = new File(file, filename);
		}	
	
		// With overwrite off, an existing file is returned unchanged, and onHandleIntent still
		// reports it as downloaded.
		if (!overwrite && file.exists()) {
			return file;
		}		
		
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (lock != null) {
				// The lock is not reference counted, so the single release in finally frees it
				// however many times it was acquired; if acquire throws
				// UnsupportedOperationException, the download goes on without the lock.
				lock.setReferenceCounted(false);
				try {
					lock.acquire();
				} catch (UnsupportedOperationException ex) {
					ex.printStackTrace();
				}
			}
			
			String filePathName = file.getAbsolutePath();
			Intent downloadingIntent = new Intent();
			downloadingIntent.setAction(ACTION_DOWNLOADING);
			downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
			downloadingIntent.putExtra(EXTRA_TO_PATH, filePathName);
			sendBroadcast(downloadingIntent);
			
			downloadTask = new DownloadTask(this, fromUri);
			if (fromUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpDownloader.openConnection(fromUri, accept, null, 30000, 60000);
			if (connection != null) {
				// A content type in the unacceptable list closes the connection and throws
				// FileNotFoundException, which is an IOException, so it ends in the error
				// broadcast below with this message.
				if (unacceptableMimeTypes != null && HttpDownloader.isContentTypeIn(connection, unacceptableMimeTypes)) {
					connection.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpDownloader.download(connection, file, downloadTask);
			}
		} catch(IOException ex) {
			ex.printStackTrace();
			broadcastError(fromUri, ex.getMessage());
			return null;
		} finally {
			// isHeld guards the release because acquire may have failed.
			if ((lock != null) && lock.isHeld()) {
				lock.release();
			}
		}
		return file;
	}	
	
	/**
	 * Reports byte progress as long extras keyed by the source URI.
	 */
	final void broadcastProgress(String fromUri, long bytesRead, long totalBytes) {
		Intent progressIntent = new Intent();
		progressIntent.setAction(ACTION_PROGRESS);
		progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
		progressIntent.putExtra(EXTRA_FROM_URI, fromUri);
		progressIntent.putExtra(EXTRA_PROGRESS_BYTES, bytesRead);
		progressIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(progressIntent);
	}
	
	private void broadcastError(String fromUri, String errorString) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_FROM_URI, fromUri);
		errorIntent.putExtra(EXTRA_ERROR_MESSAGE, errorString);
		sendBroadcast(errorIntent);
	}
	
	private void broadcastCancelled(String fromUri) {
		Intent cancelledIntent = new Intent();
		cancelledIntent.setAction(ACTION_CANCELLED);
		cancelledIntent.putExtra(EXTRA_FROM_URI, fromUri);
		cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(cancelledIntent);
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {      
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
            	String matchUri = intent.getStringExtra(EXTRA_FROM_URI);
            	// A cancel without a URI stops whatever is running, one with a URI stops only the
            	// matching download, and an empty URI matches nothing.
            	if (matchUri == null || (matchUri.length()>0 && matchUri.equals(this.fromUri))) {
                    cancelled = true;
                    if (downloadTask != null) {
                    	downloadTask.cancelled = true;
                    }
                    broadcastCancelled(fromUri);
                    stopSelf();
                }
                // Cancel intents return here without reaching super, so they are never queued for
                // onHandleIntent.
                return START_NOT_STICKY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // Destroying the service, including after stopSelf, marks the current task cancelled as
        // well.
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }
        super.onDestroy();
    }
	
	// active action
	public static final String ACTION_CANCEL = 
			"com.mivorio.dev86290.app252984.FileDownloader.action.CANCEL";
	
	// broadcast actions
	public static final String ACTION_PROGRESS = 
			"com.mivorio.dev86290.app252984.FileDownloader.broadcast.PROGRESS";
	
    public static final String ACTION_DOWNLOADING = 
    		"com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADING";
	
	public static final String ACTION_DOWNLOADED = 
			"com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADED";
	
	public static final String ACTION_ERROR = 
			"com.mivorio.dev86290.app252984.FileDownloader.broadcast.ERROR";
	
	public static final String ACTION_CANCELLED = 
			"com.mivorio.dev86290.app252984.FileDownloader.broadcast.CANCELLED";
		
	// broadcast extras
	public static final String EXTRA_PROGRESS_BYTES = 
			"com.mivorio.dev86290.app252984.extra.PROGRESS_BYTES";
	
	public static final String EXTRA_TOTAL_BYTES =
			"com.mivorio.dev86290.app252984.extra.TOTAL_BYTES";
	
	public static final String EXTRA_ERROR_MESSAGE =
			"com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE";
	
	// common extras
	public static final String EXTRA_FROM_URI = 
			"com.mivorio.dev86290.app252984.extra.FROM_URI";
	
	public static final String EXTRA_TO_PATH = 
			"com.mivorio.dev86290.app252984.extra.TO_PATH";
	
	public static final String EXTRA_AUTOPLAY = 
			"com.mivorio.dev86290.app252984.extra.AUTOPLAY";
	
	public static final String EXTRA_OVERWRITE = 
			"com.mivorio.dev86290.app252984.extra.OVERWRITE";
	
	public static final String EXTRA_ACCEPT_HEADER = 
			"com.mivorio.dev86290.app252984.extra.ACCEPT_HEADER";
	
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = 
			"com.mivorio.dev86290.app252984.extra.UNACCEPTABLE_MIME_TYPES";
	
}
