/*
 * Holds a feed's tracks and metadata plus the mutable selection: the current index, player state,
 * order and repeat mode. It is built either by PlaylistExpander from packaged arrays or from the
 * JSON a PlaylistStore has read. toJson writes the keys the store constructor reads, so the two
 * constructors and toJson must change together. moveToNext and moveToPrevious are the only methods
 * that choose a new index themselves, following the order and repeat mode; other callers set the
 * index directly.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with its feed metadata, current index and player state. One instance
 * is shared by the list screen, the episode screen and the audio service, which writes the current
 * index and state back into it.
 */
public class Playlist {
    private final String id;
    private final String name;
    private final String description;
    private final String author;
    private final String imageUrl;
    private final String link;
    private final String folder;
    private final String originatorName;
    private final String originatorClass;
    private final SortMode sortMode;
    private final long expandedTime;
    private final List<AudioItem> items;
    /**
     * Used only for the shuffle step in moveToNext.
     */
    private final Random random = new Random();

    /**
     * Volatile so a write from one thread is seen by readers on another. -1 means nothing is
     * selected, and setCurrentIndex does not range-check, so readers go through getItem or
     * isValidIndex.
     */
    private volatile int currentIndex = -1;
    /**
     * Not written by toJson, so a playlist read back from a store starts Stopped.
     */
    private volatile PlaybackState playerState = PlaybackState.Stopped;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;

    /**
     * Takes the list as given without copying it; PlaylistExpander.build passes a fresh copy of
     * its own list.
     */
    Playlist(PlaylistExpander expander, List<AudioItem> items, long expandedTime) {
        id = expander.id;
        name = expander.name;
        description = expander.description;
        author = expander.author;
        imageUrl = expander.imageUrl;
        link = expander.link;
        folder = expander.folder;
        originatorName = expander.originatorName;
        originatorClass = expander.originatorClass;
        sortMode = expander.sortMode;
        playOrder = expander.playOrder;
        repeatMode = expander.repeatMode;
        this.items = items;
        this.expandedTime = expandedTime;
    }

    /**
     * The playlist a store has read from its file.
     */
    Playlist(PlaylistStore store, Context context) {
        // Keys match toJson; owner and episodeActivity hold the originator names. A missing mode
        // key gives optString's empty string, and valueOf throws IllegalArgumentException on it.
        JSONObject json = store.json;
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        author = json.optString("author");
        imageUrl = json.optString("imageUrl");
        link = json.optString("link");
        folder = json.optString("folder");
        originatorName = json.optString("owner");
        originatorClass = json.optString("episodeActivity");
        sortMode = SortMode.valueOf(json.optString("sortMode"));
        playOrder = PlayOrder.valueOf(json.optString("playOrder"));
        repeatMode = RepeatMode.valueOf(json.optString("repeatMode"));
        // The timestamp comes from the saved expanded key, so the playlist keeps the time it was
        // first built.
        expandedTime = store.timestamp;
        items = new ArrayList<AudioItem>();
        JSONArray tracks = json.optJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            items.add(new AudioItem(tracks.optJSONObject(i)));
        }
        // optInt gives 0 when the key is absent, so a file without it selects the first track.
        currentIndex = json.optInt("currentIndex");
    }

    /**
     * Writes every key the store constructor reads, plus expanded, which PlaylistStore.load reads
     * as its timestamp. The player state is left out.
     */
    JSONObject toJson() throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(item.toJson());
        }
        return new JSONObject().put("id", id).put("name", name).put("description", description)
                .put("author", author).put("imageUrl", imageUrl).put("link", link)
                .put("folder", folder).put("owner", originatorName)
                .put("episodeActivity", originatorClass).put("sortMode", sortMode.name())
                .put("playOrder", playOrder.name()).put("repeatMode", repeatMode.name())
                .put("expanded", expandedTime).put("currentIndex", currentIndex)
                .put("tracks", tracks);
    }

    /**
     * Podcast playlists are built from the packaged track arrays by the playlist manager, which
     * loads, expands and saves them.
     */
    static boolean isExpandable(Context context) {
        return true;
    }

    /**
     * Playlists are checked as they are built, so there is nothing left to check here.
     */
    static void validate() {
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getAuthor() {
        return author;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getLink() {
        return link;
    }

    /**
     * Asset folder of the playlist, e.g. "Podcast4560".
     */
    String getFolder() {
        return folder;
    }

    /**
     * Class name of the activity that owns the playlist.
     */
    String getOriginatorName() {
        return originatorName;
    }

    /**
     * Class name of the activity that shows one track of the playlist.
     */
    String getOriginatorClass() {
        return originatorClass;
    }

    SortMode getSortMode() {
        return sortMode;
    }

    /**
     * When the playlist was built from the packaged arrays, in milliseconds; saving keeps it.
     */
    long getExpandedTime() {
        return expandedTime;
    }

    int getItemCount() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index outside the playlist.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUriAt(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getFileName() : null;
    }

    int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    /**
     * Compares file names and returns the first match, or -1 when there is none; a null uri
     * matches nothing.
     */
    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFileName().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    boolean contains(String uri) {
        return uri != null && indexOfUri(uri) != -1;
    }

    /**
     * Same feed: both playlists have the same id.
     */
    boolean isSamePlaylist(Playlist other) {
        // Two separately built instances of one feed count as the same here, though matches tells
        // them apart.
        return other != null && id.equals(other.id);
    }

    /**
     * The very same playlist object.
     */
    boolean matches(Object other) {
        return other == this;
    }

    /**
     * -1 when no track is selected.
     */
    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * -1 never counts as current, even while no track is selected.
     */
    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlaybackState state) {
        playerState = state;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Moves to the track that follows the current one and returns false when there is none. When a
     * track ends (AUTOMATIC) with ONE_TRACK it stays on that track; past the last track it wraps
     * only with ALL_TRACKS. Shuffle picks another track at random.
     */
    boolean moveToNext(AdvanceMode mode) {
        // The checks run in order: repeating one track on an automatic advance wins over shuffle,
        // and shuffle wins over the sequential step. Example: with count 5, ONE_TRACK and a MANUAL
        // advance from index 4, the first branch is skipped, 5 < 5 fails, and without ALL_TRACKS
        // the method returns false.
        int count = items.size();
        if (count == 0) {
            return false;
        }
        int next;
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            next = currentIndex;
        } else if (playOrder == PlayOrder.SHUFFLE && count > 1) {
            // Adds between 1 and count-1 to the index, so shuffle never picks the current track
            // again. From index 2 of 5, r in 0..3 gives 3, 4, 0 or 1.
            next = (currentIndex + 1 + random.nextInt(count - 1)) % count;
        } else if (currentIndex + 1 < count) {
            next = currentIndex + 1;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            next = 0;
        } else {
            return false;
        }
        currentIndex = next;
        return true;
    }

    /**
     * Moves to the track before the current one and returns false when there is none; before the
     * first track it wraps only with ALL_TRACKS.
     */
    boolean moveToPrevious() {
        int count = items.size();
        int previous;
        if (count == 0) {
            return false;
        } else if (currentIndex > 0) {
            // Math.min clamps an index past the end. With count 3 and currentIndex 7, the step
            // lands on 2, the last track.
            previous = Math.min(currentIndex, count) - 1;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            // Before the first track, or with nothing selected, this wraps to the last track.
            previous = count - 1;
        } else {
            return false;
        }
        currentIndex = previous;
        return true;
    }
}
