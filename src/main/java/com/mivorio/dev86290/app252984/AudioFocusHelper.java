/*
 * Wraps AudioManager with one listener used for both the request and the abandon, so the system
 * can match the abandon to the earlier request.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up audio focus on behalf of a player, which hears of focus changes.
 */
final class AudioFocusHelper {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener listener;

    AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    boolean requestAudioFocus(int streamType) {
        // Asks for lasting focus (AUDIOFOCUS_GAIN). Any answer other than GRANTED returns false,
        // and the caller should not play.
        return audioManager.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonAudioFocus() {
        audioManager.abandonAudioFocus(listener);
    }
}
