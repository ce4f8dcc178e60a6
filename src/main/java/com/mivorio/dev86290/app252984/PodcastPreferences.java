/*
 * Settings screen built from the podcast_preferences XML, with the analytics entries set up by
 * AnalyticsHelper. getPlayMode lets other classes read the chosen mode without opening the screen.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Podcast settings screen: the play mode, stored by PlayMode name under KEY_PLAY_MODE in the
 * default preferences (STREAM until chosen), and the analytics opt-out.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    static final String KEY_PLAY_MODE = "play_mode";

    /**
     * Enum.valueOf throws IllegalArgumentException when the stored string is not a PlayMode name.
     */
    static PlayMode getPlayMode(Context context) {
        return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAY_MODE, PlayMode.STREAM.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
        AnalyticsHelper.setupPreferences(this);
    }
}
