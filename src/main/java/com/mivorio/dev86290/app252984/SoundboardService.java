/*
 * Plays soundboard clips as a media-playback service built on AudioService. onStartCommand maps
 * each soundboard action string to a playback call. Starting a clip that is already playing first
 * seeks it back to 0, so the clip restarts. When the player is prepared, the state becomes
 * Playing, the notification shows the track title and the player starts. The track, progress and
 * lifecycle hooks are empty, so nothing is reported for those events.
 */
package com.mivorio.dev86290.app252984;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	protected final void onTrackChanged(String strUrl) {
		
	}

	@Override
	protected final void onProgressChanged(String strUrl,
			long
			pos) {
		
	}

	@Override
	protected final void onReset() {
		
	}

	@Override
	protected final void onReleased() {
		
	}

	@Override
	protected final void onCompleted() {
		
	}

	@Override
	protected final void onStopped() {
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding returns a LocalBinder that wraps this instance.
		return new LocalBinder<SoundboardService>(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		// For a track titled Bell, the text is "Bell (" followed by the playing string and ")".
		String strText = getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
		updateNotification(strText);
		startMediaPlayer();
	}

	@Override
	final void requestFocus() {
	    // Audio focus is requested only when it is not already held and a focus manager exists.
	    // focusState changes only when the request is granted.
	    if (focusState != FocusState.Focused && focusManager != null)
	    {
	        if (focusManager.requestAudioFocus(AudioManager.STREAM_MUSIC))
		        focusState = FocusState.Focused;
	    }
	}

	@Override
	final void startPlayback(Intent intent)
	{
		// Check if we are playing already
	    if (playbackState == PlaybackState.Playing && playerCommands != null)
	    {
	        if (playerCommands.supports(PlayerAction.SEEK_TO))
	        	playerCommands.seekTo(0);
	    }
	    
		super.startPlayback(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent and any unlisted action are both ignored.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action))
				startPlayback(intent);
			else if (ACTION_PAUSE.equals(action))
				pause(true);
			else if (ACTION_SKIP.equals(action))
				skip();
			else if (ACTION_STOP.equals(action))
				stopPlayback();
			else if (ACTION_REWIND.equals(action))
				rewind();
			else if (ACTION_URL.equals(action))
				playUrl(intent);
	    	else if (ACTION_PAUSE_IF_PLAYING.equals(action))
	    		pauseIfPlaying();
	    	else if (ACTION_PLAY_IF_PAUSED.equals(action))
	    		playIfPaused(intent);
		}
	    
		// START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
		// intents are pending.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	final int getServiceType() {
		return 1;
	}
	@Override
	final int getForegroundType() {
		return ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
	}
	
	/**
	 * This getter and the four after it expose the soundboard-specific action strings declared at
	 * the end of the class.
	 */
	@Override
	public final String getPlayAction()
	{
		return ACTION_PLAY;
	}

	@Override
	public final String getPauseAction() {
		return ACTION_PAUSE;
	}

	@Override
	public final String getStopAction() {
		return ACTION_STOP;
	}

	@Override
	public final String getSkipAction() {
		return ACTION_SKIP;
	}

	@Override
	public final String getRewindAction() {
		return ACTION_REWIND;
				
	}
	
	private static final String ACTION_PLAY = "com.mivorio.dev86290.app252984.soundboard.action.PLAY";
	private static final String ACTION_PAUSE = "com.mivorio.dev86290.app252984.soundboard.action.PAUSE";
    private static final String ACTION_STOP = "com.mivorio.dev86290.app252984.soundboard.action.STOP";
    private static final String ACTION_REWIND = "com.mivorio.dev86290.app252984.soundboard.action.REWIND";
    private static final String ACTION_SKIP = "com.mivorio.dev86290.app252984.soundboard.action.SKIP";
    private static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev86290.app252984.soundboard.action.PAUSE_IF_PLAYING";
    private static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev86290.app252984.soundboard.action.PLAY_IF_PAUSED";
    private static final String ACTION_URL = "com.mivorio.dev86290.app252984.soundboard.action.URL";
}
