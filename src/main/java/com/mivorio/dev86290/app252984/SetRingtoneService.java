/*
 * Runs in an IntentService, which handles one request at a time on a worker thread. From the
 * extras it reads a track, an optional asset folder and a RingtoneManager type. It opens the
 * track's data from assets, the web or a device path and copies it into a public sound folder. The
 * copy is registered in MediaStore with the flags of that sound type and made the default. Any
 * failure along the way only changes the broadcast action from RINGTONE_SET to ERROR.
 */
package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track (AUDIO_ITEM; an asset is read from the playlist folder AUDIO_FOLDER, a web file is
 * fetched) as the default sound of a RingtoneManager type (RINGTONE_TYPE): it copies the track to
 * the public Ringtones, Notifications or Alarms folder (through MediaStore from Android 10 on),
 * adds it to MediaStore as that kind of sound and makes it the default. Reports RINGTONE_SET or
 * ERROR.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app252984.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev86290.app252984.SetRingtoneService.AUDIO_FOLDER");
        // A missing type means a ringtone.
        int type = intent.getIntExtra("com.mivorio.dev86290.app252984.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        try {
            // Notification and alarm types go to their own public folders; any other type goes to
            // Ringtones.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            String uri = item.getFileName();
            // The last path segment is the file name, e.g. "music/song.mp3" gives "song.mp3"; a
            // name without "/" is kept whole.
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri)));
            // Exactly one of the three sound flags is true for a known type, and the track is
            // never listed as music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri sound;
            // From Android 10 on, the MediaStore row is inserted first and the data written to its
            // URI; earlier, the file is written first and its path registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // MediaStore places the file and the track is written through it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (sound == null) {
                    throw new IOException("not added to MediaStore");
                }
                // copy closes both streams, even when the copy fails.
                copy(open(item, folder), getContentResolver().openOutputStream(sound));
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // The result is not checked; a missing folder surfaces as an IOException when the
                // file is opened.
                dir.mkdirs();
                File file = new File(dir, name);
                copy(open(item, folder), new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (sound == null) {
                    throw new IOException("not added to MediaStore");
                }
            }
            // Runs only when the copy and the insert both succeeded.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException e) {
            result = "ERROR";
        } catch (RuntimeException e) {
            result = "ERROR";
        }
        // The action is the class prefix plus RINGTONE_SET or ERROR; it carries no extras.
        Intent broadcast = new Intent("com.mivorio.dev86290.app252984.SetRingtoneService." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private InputStream open(AudioItem item, String folder) throws IOException {
        String uri = item.getFileName();
        if (item.isAsset()) {
            // Asset names are relative to the folder when one is given, e.g. folder "p1" and
            // "a.mp3" give "p1/a.mp3".
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return HttpDownloader.openConnection(uri, "audio/*", null, 30000, 60000).getInputStream();
        }
        // Anything that is neither an asset nor an http or https URL is opened as a device file
        // path.
        return new FileInputStream(uri);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in 16 KB chunks until read returns -1.
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
