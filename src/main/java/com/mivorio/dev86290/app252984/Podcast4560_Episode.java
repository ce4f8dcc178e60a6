/*
 * Shows one playlist episode, with its title, date, description, track count, seek bar and
 * play/pause buttons, and drives playback, caching and downloading for it. In onStart it takes the
 * current playlist, loads the track from saved state or the TRACK_INDEX extra, binds the audio and
 * audio-cache services, and registers three broadcast receivers. onStop saves the cache, unbinds
 * and clears the service references, and unregisters the receivers. Control reaches the services
 * through the bound objects, or through startService intents when those are null. The receivers
 * call back into package-level fields and methods such as loadTrack, setStatus and
 * updateMenuItems, which keep the screen and options menu in step with the shared currentTrack,
 * playlist and cache state.
 */
package com.mivorio.dev86290.app252984;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast4560_Episode extends SherlockActivity {
	private static NavigationListProvider navigationListProvider = new NavigationListProvider();

	/**
	 * Position in the action bar's navigation list, or -1 until onCreate looks it up. It picks the
	 * title and the analytics label.
	 */
	int listPosition = -1;
	/**
	 * Gate for every download action in the menus; it starts true and is not reassigned in this
	 * class.
	 */
	private static boolean canDownload = true;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	ProgressBar downloadProgress;
	private TextView statusText;
	/**
	 * Stays false in this class, so onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	private View buttonsView;
	private ImageView frostingView;

	/**
	 * Handler created with the activity; the cache receiver uses it to post a delayed state
	 * refresh after a delete.
	 */
	final Handler handler = new Handler();
	/**
	 * Posted on the seek bar one second after updateSeekBar finds playback running.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
	private ProgressTimer progressTimer = new ProgressTimer(new EpisodeBlinkRunnable(this));
	boolean audioServiceBound;

	private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
	boolean cacheServiceBound;

	private Podcast4560_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4560_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4560_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Set from the bindService call until onStop, so onStart does not issue a second bind while
	 * one is pending.
	 */
	private boolean audioServiceBinding;
	private boolean cacheServiceBinding;

	Playlist playlist;
	/**
	 * Index of the shown playlist item; -1 means none is loaded yet. It is saved and restored
	 * under the Track key.
	 */
	int currentTrack = -1;
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	AudioService audioService;
	AudioCacheService audioCache;
	/**
	 * Default play mode; onStart replaces it with the preference value.
	 */
	PlayMode playMode = PlayMode.STREAM;
	boolean showTimeNext;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast4560);
		AnalyticsHelper.setContext(this);

		TextView status = (TextView) findViewById(R.id.status_text);
		if (null != status) {
			try {
				// Short hex forms are expanded by doubling each digit, e.g. #abc becomes #aabbcc
				// and #fabc becomes #ffaabbcc; this 7-character value passes through unchanged.
				String color = "#bebebe";
				if (color.charAt(0) == '#') {
					if (color.length() == 4 || color.length() == 5) {
						String newColor = "#";
						for (int i = 1; i < color.length(); i++) {
							newColor += color.charAt(i);
							newColor += color.charAt(i);
						}
						color = newColor;
					}
				}
				// parseColor throws IllegalArgumentException on a string it cannot parse, which
				// leaves the layout's text color in place.
				status.setTextColor(Color.parseColor(color));
			} catch (IllegalArgumentException ex) {
				// Bad color. Use default.
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the buttons area all open the same menu, built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}


		// listPosition starts at -1, so this lookup runs once per instance.
		if (listPosition == -1) {
			listPosition = ActionBarHelper.getListPosition(this,
					"com.mivorio.dev86290.app252984.Podcast4560");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true,
					navigationListProvider.isNavigationMode(this, "list"));
			if (listPosition >= 0) {
				ActionBarHelper.setTitle(actionBar,
						ActionBarHelper.getTitle(this, listPosition));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frosting = findViewById(R.id.background_frosting);
		if (null != frosting) {
			// ARGB value with alpha 0x7F (127 of 255), a roughly half-transparent dark gray laid
			// over the background.
			frosting.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 when the key is missing; onStart then loads this track
			// through loadTrack, because currentTrack is no longer -1.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();

			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast4560_PlaylistManager.getCurrentPlaylist();

				loadTrack(trackIndex);
			}
		}

		ActivityLifecycleHooks.onCreate(this, null, AdPlacement.NONE, false);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrent = playlist.contains(audioService.getCurrentUrl());

				int playlistIndex = playlist.getCurrentIndex();

				// Go to current track shows only when the service's URL is in this playlist and
				// the playlist's current index is a valid track other than the shown one; e.g.
				// playing index 2 while showing index 4 shows it.
				gotoTrackItem.setVisible(isCurrent && playlistIndex != -1 && playlistIndex != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		// Download shows for a downloadable, uncached item whose cache state allows a new
		// download. Cancel shows for one that is queued or downloading, and Delete for a cached
		// downloadable item. Without a bound cache or a playlist, all three are hidden.
		if (canDownload && audioCache != null && playlist != null) {
			String fileName = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isDownloadable = (item != null && item.isDownloadable() && !audioCache
					.isCached(fileName));

			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && isDownloadable(fileName));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(fileName));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentFile()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The item references are kept so that updateMenuItems and updateGotoItem can toggle them
		// later without rebuilding the menu.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (null != item) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

				if (null != provider) {
					provider.setShareHistoryFileName("share_history.xml");

					String shareText = "";

					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(currentTrack);

						if (shareItem != null) {
							String title = shareItem.getTitle();
							String artist = shareItem.getArtist();
							String album = shareItem.getAlbum();
							String pubDate = shareItem.getPubDate();

							boolean displayArtist = (artist != null && artist.length() > 0);
							boolean displayAlbum = (album != null && album.length() > 0);
							boolean displayDate = (pubDate != null && pubDate.length() > 0);

							// Builds a parenthesised suffix from whichever of artist, album and
							// date are non-empty; e.g. title "Ep 5" with artist "A" and album "B"
							// becomes "Ep 5 (A, B)". A date DateFormatter cannot parse is left
							// out.
							if (displayArtist || displayAlbum || displayDate) {
								String titleAppend = " (";

								if (displayArtist) {
									titleAppend += artist;
									if (displayAlbum) {
										titleAppend += ", " + album;
									}
									if (displayDate) {
										Date date = DateFormatter.parseDate(pubDate);
										if (date != null) {
											titleAppend += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (displayAlbum) {
									titleAppend += album;
									if (displayDate) {
										Date date = DateFormatter.parseDate(pubDate);
										if (date != null) {
											titleAppend += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (displayDate) {
									Date date = DateFormatter.parseDate(pubDate);
									if (date != null) {
										titleAppend += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								titleAppend += ")";
								title += titleAppend;
							}

							shareText = title;
							// The share text is the title with its suffix, followed by the item's
							// file name; with no playlist, the activity title is used instead.
							shareText += " " + shareItem.getFileName();
						}
					} else {
						shareText = getTitle().toString();
					}
					Intent sendShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					sendShareIntent.setType("text/plain");
					sendShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

					provider.setShareIntent(sendShareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The shared action-bar items are added after this screen's own items.
		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.download:
				// With the cache bound, the download starts directly without autoplay. Otherwise
				// an intent asks the cache service to download with AUTOPLAY false, and
				// startService starts that service if it is not running.
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false, false);
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev86290.app252984.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.FROM_URI",
						getCurrentFile());
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.AUTOPLAY",
							false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				break;
			case R.id.stop:
				// Stop applies only when the service's current URL belongs to this playlist, so
				// this screen never stops audio from another list.
				if (isServiceOnPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev86290.app252984.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					int newTrack = playlist.getCurrentIndex();
					// A current index of -1 means the playlist has no active track.
					if (newTrack != -1) {
						loadTrack(newTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.rewind:
				// Rewind seeks the service to 0 and clears the stored progress of the playlist's
				// current item; the seek bar is reset only if that item is the one shown.
				if (isServiceOnPlaylist()) {
					audioService.seekTo(0);

					if (audioCache != null && playlist != null) {
						AudioItem activeItem = playlist.getCurrentItem();
						if (activeItem != null) {
							audioCache.setProgress(activeItem.getFileName(),
									0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteCachedFile(getCurrentFile());
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev86290.app252984.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.FROM_URI",
						getCurrentFile());
					startService(intent);
				}
				break;
			default:
				// Items not handled here go to ActionBarHelper first, then to the superclass.
				if (!ActionBarHelper.handleOptionsItem(this, item)) {
					handled = super.onOptionsItemSelected(item);
				}
				break;
		}

		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHooks.onStart(this);

		// An existing playlist is kept across restarts; otherwise the manager's current one is
		// taken.
		if (playlist == null) {
			playlist = Podcast4560_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A remembered track, from saved state or an earlier start, wins over the launching
			// intent's TRACK_INDEX.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();

				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		// The binding flag stops a second bind while the first is still pending; onStop clears
		// both flags.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;

			Intent startIntent = new Intent("com.mivorio.dev86290.app252984.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev86290.app252984.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;

			bindService(new Intent("com.mivorio.dev86290.app252984.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class),
					cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created and registered once per start; onStop unregisters them and sets
		// them to null, so each start registers new ones.
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.mivorio.dev86290.app252984.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev86290.app252984.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev86290.app252984.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev86290.app252984.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev86290.app252984.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4560_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter(
					"com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter
					.addAction("com.mivorio.dev86290.app252984.FileDownloader.broadcast.PROGRESS");
			downloadFilter
					.addAction("com.mivorio.dev86290.app252984.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4560_Episode$FileDownloaderReceiver(
					this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, downloadFilter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter(
					"com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.STATUS_CHANGE");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ALREADY_IN_CACHE");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.DELETED");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.ERROR");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.LOADED");
			downloadFilter.addAction("com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADING");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4560_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, downloadFilter);
			}
		}

		// Refreshes the seek bar and play/pause state; with no service bound yet, it only looks up
		// the seek bar.
		updateSeekBar();

		AnalyticsHelper.activityStart(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (audioCache != null) {
			// The cache is saved under the same file name that the cache receiver watches for in
			// LOADED broadcasts. With no bound cache, the save is requested by intent.
			audioCache.saveCache("Podcast4560_cache.dat");
		} else {
			Intent startIntent = new Intent("com.mivorio.dev86290.app252984.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			startIntent.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", "Podcast4560_cache.dat");
			startService(startIntent);
		}

		if (audioServiceBound) {
			// Unbinding happens only after a completed bind. Clearing the fields makes later calls
			// fall back to intents or do nothing until the next onStart binds again.
			unbindService(audioConnection);

			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);

			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// The cached views are cleared, so setStatus, getSeekBar and updateSeekBar look them up
		// again.
		statusText = null;
		seekBar = null;

		ActivityLifecycleHooks.onStop(this);
		AnalyticsHelper.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHooks.onDestroy(this);

		super.onDestroy();

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHooks.onPause(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifecycleHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under Track and read back in onCreate.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 0:
				// Dialog id 0 is built by WebDialogs and prepared by it in onPrepareDialog; other
				// ids go to the superclass.
				dialog = WebDialogs.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 0:
				WebDialogs.prepareDialog(dialog);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// A new intent replaces the playlist only if the manager has one, then loads the
			// requested track; a missing TRACK_INDEX keeps the shown track.
			Playlist newPlaylist = Podcast4560_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	void loadTrack(int newTrack) {
		// With no playlist, or no item at newTrack, nothing changes, including currentTrack.
		if (playlist != null) {
			AudioItem newItem = playlist.getItem(newTrack);

			if (newItem != null) {
				currentTrack = newTrack;

				String title = newItem.getTitle();
				String description = newItem.getDescription();
				String date = "";

				if (newItem.getPubDate() != null && newItem.getPubDate().length() > 0) {
					Date parsedDate = DateFormatter.parseDate(newItem.getPubDate());
					Date now = new Date();
					if (parsedDate != null) {
						// The date is shown relative to now, at minute resolution and in
						// abbreviated form. A date string that cannot be parsed is shown as given.
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = newItem.getPubDate();
					}
				}

				TextView titleView = (TextView)findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = (TextView)findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The track count is one-based for display, e.g. index 0 of 12 items is shown
					// with 1 and 12.
					String trackCount = getString(R.string.x_of_y, currentTrack + 1, playlist.getItemCount());
					if (trackView != null) {
						trackView.setText(trackCount);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

				TextView dateView = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}

				TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistView = (TextView)findViewById(R.id.artist_text);

				// artist is always empty here, so the artist heading, line and text are hidden.
				String artist = "";
				if (artist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// The status comes from the cache and the bar from the stored progress; the live
				// service state below can then override both.
				refreshState(newItem.getFileName());
				updateProgressFrom(newItem.getFileName());

				if (newItem.getDuration() > 0) {
					setTotalTime(TimeFormat.formatDuration(newItem.getDuration()));
					if (getSeekBar() != null) {
						// The item duration is multiplied by 1000 onto the seek bar's millisecond
						// scale, e.g. 90 becomes 90000.
						seekBar.setMax(newItem.getDuration() * 1000);
					}
				}

				updateGotoItem();
				updateMenuItems();

				// Applies the same state-to-screen mapping as the audio receiver's STATE_CHANGED
				// branch, taken from the bound service when a track is loaded.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState serviceState = audioService.getPlayerState();
					if (serviceState == PlaybackState.Playing) {
						updateSeekBar();
						stopProgressTimer();
						setStatus(getStatusOrDefault(getCurrentFile(),
								CacheState.PLAYING));
					} else if (serviceState == PlaybackState.Paused) {
						startProgressTimer();
						setStatus(CacheState.PAUSED);
					} else if (serviceState == PlaybackState.Stopped) {
						resetProgress();
						stopProgressTimer();
						setStatus(getStatusOrDefault(getCurrentFile(),
								CacheState.STOPPED));
					} else if (serviceState == PlaybackState.Preparing) {
						stopProgressTimer();

						if (playlist != null) {
							AudioItem item = playlist.getItem(currentTrack);

							if (item != null && item.isDownloadable()) {
								if (audioCache == null
										|| !audioCache.isCached(item
												.getFileName())) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}

				AnalyticsHelper.trackEventInternal("Podcast ("
						+ ActionBarHelper.getTitle(this, listPosition) + ")",
						"Show Track", title);
			}
		}
	}

	final void refreshState(String fileName) {
		// Without a bound cache, the status text is left as it is.
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(fileName);
			setStatus(state);
		}
	}

	/**
	 * Rejects null and empty names, so the empty result of getCurrentFile never counts as a match.
	 */
	final boolean isCurrentFile(String fileName) {
		return (fileName != null && fileName.length() > 0 && fileName
				.equals(getCurrentFile()));
	}

	final CacheState getStatusOrDefault(String fileName, CacheState def) {
		// NONE counts as no entry: NONE with def PLAYING gives PLAYING, while DOWNLOADED is
		// returned as is. With no cache bound, def is returned.
		CacheState state = CacheState.NONE;
		if (audioCache != null) {
			state = audioCache.getStatus(fileName);
		}
		return (state == CacheState.NONE ? def : state);
	}

	final void updateProgressFrom(String fileName) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(fileName);
			// Only a positive stored progress moves the bar; 0 leaves the current value.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormat.formatMillis(progress));
			}
		}
	}

	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean currentlyVisible = gotoTrackItem.isVisible();
			// Visible when the service is bound, a track is shown, the service's URL is in the
			// playlist and the playlist's current index is not the shown track. The menu is
			// invalidated only when the visibility changes.
			boolean shouldBeVisible = (audioService != null && currentTrack != -1
					&& isServiceOnPlaylist() && !(playlist != null && playlist
					.getCurrentIndex() == currentTrack));

			if (currentlyVisible != shouldBeVisible) {
				gotoTrackItem.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
			}
		}
	}

	final void updateMenuItems() {
		// Uses the rules of onPrepareOptionsMenu without the canDownload check. Each item is
		// touched only when its visibility changes, and invalidateOptionsMenu runs at most once
		// per call.
		boolean invalidate = false;

		if (audioCache != null && playlist != null) {
			String fileName = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isDownloadable = (item != null && item.isDownloadable() && !audioCache
					.isCached(fileName));

			if (downloadItem != null) {
				boolean shouldBeVisible = isDownloadable
						&& isDownloadable(fileName);
				boolean currentlyVisible = downloadItem.isVisible();
				if (currentlyVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean shouldBeVisible = isDownloadable
						&& isQueuedOrDownloading(fileName);
				boolean currentlyVisible = cancelDownloadItem.isVisible();
				if (currentlyVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}

			if (deleteItem != null) {
				boolean currentlyVisible = deleteItem.isVisible();
				boolean shouldBeVisible = (item != null && item.isDownloadable() && audioCache
						.isCached(getCurrentFile()));
				if (currentlyVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					invalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					invalidate = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					invalidate = true;
				}
			}
		}

		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void updateSeekBar() {
		// The seek bar is looked up on every call; nothing more happens until the audio service is
		// bound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean isCurrent = false;

			if (playlist != null) {
				// The service counts as being on this screen only if its URL is in the playlist
				// and its index equals the shown track.
				isCurrent = playlist.contains(audioService.getCurrentUrl());

				if (isCurrent && audioService.getCurrentIndex() != currentTrack) {
					isCurrent = false;
				}
			}

			// Live values come from the service when it is prepared on this track; otherwise the
			// bar shows the progress the cache stored for the shown item.
			if (audioService.isPrepared() && isCurrent) {
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormat.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();

				if (duration > 0) {
					setTotalTime(TimeFormat.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// progressUpdater is posted once, one second later, and only while the service
					// is playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;

				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}

				if (audioCache != null && item != null) {
					int position = audioCache.getProgress(item
							.getFileName());

					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A new SeekBarListener is installed on every call.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

			// The buttons show pause only when the service is playing this very track.
			boolean isPlaying = audioService.isPlaying() && isCurrent;

			updatePlayPauseButtons(isPlaying);
		}
	}

	final void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	final void stopProgressTimer() {
		// Nothing is stopped until currentTimeText has been looked up, e.g. by setCurrentTime.
		// Stopping also makes the time text visible again.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	private int getSeekProgress() {
		int seek = 0;
		if (getSeekBar() != null) {
			seek = seekBar.getProgress();
		}
		return seek;
	}

	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	void setStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text; every other state shows its label.
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			// Tapping the buttons area toggles playback: it gets the pause listener while playing
			// and the play listener otherwise. Exactly one of play and pause is visible.
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isDownloadable(String fileName) {
		boolean downloadable = false;
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(fileName);
			// A file can be downloaded in any cache state except QUEUED, DOWNLOADING, DOWNLOADED
			// and PLAYING, e.g. CANCELLED or ERROR allow a retry. With no cache bound, it returns
			// false.
			if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING
					&& status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
				downloadable = true;
			}
		}

		return downloadable;
	}

	private boolean isQueuedOrDownloading(String fileName) {
		boolean downloading = false;
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(fileName);
			// Returns false when no cache is bound, which hides every cancel action.
			if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
				downloading = true;
			}
		}

		return downloading;
	}

	/**
	 * Returns "" when there is no playlist or it has no item at the current track.
	 */
	final String getCurrentFile() {
		String currentFile = "";
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(currentTrack);

			if (currentItem != null) {
				currentFile = currentItem.getFileName();
			}
		}
		return currentFile;
	}

	private boolean isServiceOnPlaylist() {
		return audioService != null && playlist != null
				&& playlist.contains(audioService.getCurrentUrl());
	}

	private boolean isCurrentTrackActive() {
		return (audioService != null && playlist != null
				&& playlist.contains(audioService.getCurrentUrl()) && audioService
				.getCurrentIndex() == currentTrack);
	}

	private class PlayClickListener implements
			View.OnClickListener {
		public void onClick(View view) {
			// Uses the play mode read from preferences in onStart.
			startPlayback(playMode);
			AnalyticsHelper.trackEventInternal("Podcast Episode", "Play",
					"Podcast4560");
		}
	}

	private class PauseClickListener implements
			View.OnClickListener {
		public void onClick(View view) {
			pausePlayback();
		}
	}

	final void pausePlayback() {
		// A pause is ignored unless the service is on the shown track; the cache records PAUSED
		// before the PAUSE intent is sent.
		if (!isCurrentTrackActive()) {
			return;
		}

		if (audioCache != null) {
			audioCache.setStatus(getCurrentFile(), CacheState.PAUSED);
		}

		Intent pauseIntent = new Intent("com.mivorio.dev86290.app252984.audio.action.PAUSE", null,
				getApplicationContext(), AudioService.class);
		startService(pauseIntent);
	}

	void startPlayback(PlayMode playMode) {
		// Needs a playlist and a valid index; otherwise nothing happens.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// A bound service gets this playlist, a reset player and play-on-load before any
				// intent below is sent.
				audioService.setPlaylist(playlist);
				audioService.resetPlayer();
				audioService.setPlayOnLoad(true);
			}

			AudioItem item = playlist.getItem(currentTrack);

			if (item != null) {
				// Local and external items play at once from the seek bar's position, which is
				// also stored in the cache.
				if (item.isLocalFile()
						|| item.isExternal()) {
					Intent intent = new Intent("com.mivorio.dev86290.app252984.audio.action.PLAY",
							null, getApplicationContext(), AudioService.class);
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.TRACK_INDEX",
							currentTrack);
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.PLAYER_TYPE",
							2);
					// The seek position comes from the seek bar, or is 0 if the bar is not found.
					int seek = getSeekProgress();
					intent.putExtra("com.mivorio.dev86290.app252984.extra.SEEK_TO", seek);
					if (audioCache != null) {
						audioCache.setProgress(item.getFileName(), seek);
					}

					setStatus(CacheState.PLAYING);
					startAudioService(intent);
				} else if (!item.isStreamOnly()) {
					if (item.isDownloadable()) {
						if (audioCache != null) {
							if (audioCache.isCached(item.getFileName())) {
								Intent intent = new Intent(
										"com.mivorio.dev86290.app252984.audio.action.PLAY",
										null,
										getApplicationContext(),
										AudioService.class);
								intent.putExtra(
										"com.mivorio.dev86290.app252984.extra.TRACK_INDEX",
										currentTrack);
								intent.putExtra(
										"com.mivorio.dev86290.app252984.extra.PLAYER_TYPE",
										2);
								int seek = getSeekProgress();
								intent.putExtra(
										"com.mivorio.dev86290.app252984.extra.SEEK_TO", seek);
								audioCache.setProgress(
										item.getFileName(), seek);

								// The status reads STREAMING if the service is already streaming
								// this same file, and PLAYING otherwise.
								if (audioService != null
										&& isCurrentFile(audioService
												.getCurrentUrl())
										&& audioService.isStreaming()) {
									setStatus(CacheState.STREAMING);
								} else {
									setStatus(CacheState.PLAYING);
								}
								startAudioService(intent);
							} else {
								// In STREAM mode an uncached file is streamed; in other modes it
								// is downloaded with autoplay.
								if (playMode == PlayMode.STREAM) {
									Intent intent = new Intent(
											"com.mivorio.dev86290.app252984.audio.action.PLAY",
											null,
											getApplicationContext(),
											AudioService.class);
									intent.putExtra(
											"com.mivorio.dev86290.app252984.extra.TRACK_INDEX",
											currentTrack);
									intent.putExtra(
											"com.mivorio.dev86290.app252984.extra.PLAYER_TYPE",
											2);
									int seek = getSeekProgress();
									intent.putExtra(
											"com.mivorio.dev86290.app252984.extra.SEEK_TO",
											seek);
									audioCache.setProgress(
											item.getFileName(), seek);

									if (audioService != null
											&& isCurrentFile(audioService
													.getCurrentUrl())
											&& audioService.isPlayingLocally()) {
										setStatus(CacheState.PLAYING);
									} else {
										setStatus(CacheState.STREAMING);
									}
									startAudioService(intent);
								} else {
									// The download starts only if the cache state allows it and
									// the file name is non-empty; the seek position is stored
									// first.
									if (isDownloadable(item.getFileName())) {
										String fileName = item.getFileName();
										if (fileName != null
												&& fileName.length() > 0) {
											if (NetworkUtil
													.isExternalStorageAvailable()) {
												int progress = getSeekProgress();
												audioCache.setProgress(
														item.getFileName(),
														progress);
												// The third argument matches the AUTOPLAY extra of
												// the intent fallbacks, so the cache receiver starts
												// playback once the file is in the cache. A false
												// result shows the unable-to-start toast.
												if (!audioCache.download(
														fileName, false, true)) {
													Toast.makeText(
															this,
															R.string.error_unable_to_start_download,
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												Toast.makeText(
														this,
														R.string.error_external_storage_not_available,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	void startAudioService(Intent intent) {
		// The service is always started first. It is then bound if not bound yet; otherwise the
		// seek bar is refreshed right away.
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);

				// Uncached downloadable items get download, cancel and stream choices by cache
				// state. Other items get Play, Pause and Stop by service state.
				if (item != null && item.isDownloadable()
						&& !audioCache.isCached(getCurrentFile())) {
					if (canDownload && isDownloadable(getCurrentFile())) {
						addContextItem(menu,
								11,
								R.string.audio_context_menu_download_and_play);
						addContextItem(menu,
								12,
								R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentFile())) {
						addContextItem(menu,
								13,
								R.string.audio_context_menu_cancel_download);
					}

					boolean showStream = false;

					String currentFile = getCurrentFile();
					if (audioCache != null) {
						CacheState state = audioCache.getStatus(currentFile);
						// Stream is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused.
						if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING
								&& state != CacheState.PAUSED) {
							showStream = true;
						}
					}

					if (showStream) {
						addContextItem(menu, 14,
								R.string.audio_context_menu_stream);
					}

					if (isCurrentTrackActive()
							&& audioService.isPlaying()) {
						addContextItem(menu, 16,
								R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackActive()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addContextItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addContextItem(menu, 15,
								R.string.audio_context_menu_play);
					}

					if (isCurrentTrackActive()
							&& audioService.isPlaying()) {
						addContextItem(menu, 16,
								R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackActive()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addContextItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				} else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addContextItem(menu, 15, R.string.audio_context_menu_play);
				}

				// Rewind shows only when the seek bar is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addContextItem(menu, 18,
							R.string.audio_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentFile())) {
					addContextItem(menu, 19,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}

	private static void addContextItem(ContextMenu menu, int id, int stringId) {
		// Ids already in the menu are skipped, so repeated calls add no duplicates.
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, stringId);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = true;

		// Item ids are the ones added in onCreateContextMenu.
		switch (item.getItemId()) {
			case 15:
				startPlayback(playMode);
				AnalyticsHelper.trackEventInternal("Podcast Episode", "Play",
						"Podcast4560");
				break;
			case 16:
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case 17:
				if (isServiceOnPlaylist()) {
					Intent stopIntent = new Intent("com.mivorio.dev86290.app252984.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				break;
			// Stream forces STREAM mode, whatever the preference.
			case 14:
				startPlayback(PlayMode.STREAM);
				AnalyticsHelper.trackEventInternal("Podcast Episode", "Play",
						"Podcast4560");
				break;
			case 12:
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false, false);
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev86290.app252984.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.FROM_URI",
						getCurrentFile());
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.AUTOPLAY",
							false);
					startService(intent);
				}
				break;
			case 13:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				break;
			// Download-and-play sets autoplay, so the cache receiver starts playback when the file
			// is ready.
			case 11:
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false, true);
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev86290.app252984.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.FROM_URI",
						getCurrentFile());
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.AUTOPLAY", true);
					startService(intent);
				}

				AnalyticsHelper.trackEventInternal("Podcast Episode", "Play",
						"Podcast4560");
				break;
			case 19:
				if (audioCache != null) {
					audioCache.deleteCachedFile(getCurrentFile());
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev86290.app252984.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra(
							"com.mivorio.dev86290.app252984.extra.FROM_URI",
						getCurrentFile());
					startService(intent);
				}
				break;
			case 18:
				// Runs the same steps as the Rewind options item.
				if (isServiceOnPlaylist()) {
					audioService.seekTo(0);

					if (audioCache != null && playlist != null) {
						AudioItem activeItem = playlist.getCurrentItem();
						if (activeItem != null) {
							audioCache.setProgress(activeItem.getFileName(),
									0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHooks.onBackPressed(this);

		// Back always finishes this screen after the lifecycle hook.
		finish();
	}
}
