package com.mivorio.dev86290.app252984;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the podcast area's services in a test: binds the audio cache and the audio service, hands
 * every started service intent to its service as the system would, and describes every audio
 * source to MediaPlayer as a 60-second track, except those refused.
 */
final class PodcastServices {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioCacheService cache;
    final AudioService audio;
    /** Actions of the intents handed on so far. */
    final List<String> handled = new ArrayList<String>();
    final Set<DataSource> refused = new HashSet<DataSource>();

    PodcastServices() {
        Podcast4560_PlaylistManager.setCurrentPlaylist(null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> refused.contains(source) ? null : new MediaInfo(60000, 0));
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev86290.app252984.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(null));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers started service intents, and the broadcasts they cause, until none is left.
     */
    void run() {
        idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            String service = intent.getComponent().getClassName();
            handled.add(intent.getAction());
            if (service.equals(Podcast4560_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Podcast4560_PlaylistManager.class, intent).create().handleIntent();
            } else if (service.equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, 0);
            } else if (service.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, 0);
            }
            idle();
        }
    }
}
