/*
 * Collects playlist metadata through chained setters, or copies it from an existing playlist, then
 * adds tracks with addTracks and turns them into a Playlist with build. A volatile status lets
 * another thread cancel the job. addTracks stops adding as soon as it sees CANCELLED, and build
 * then returns null instead of a playlist. The fields are package-visible because the Playlist
 * constructor reads them directly.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist: its metadata from the setters, its tracks from the packaged arrays. The
 * playlist manager runs it on a worker thread and may cancel it from the main thread.
 */
public class PlaylistExpander {
    /**
     * Empty strings rather than null, so a playlist built without setters still has non-null
     * metadata.
     */
    String id = "";
    String name = "";
    String description = "";
    String author = "";
    String imageUrl = "";
    String link = "";
    String folder = "";
    String originatorName = "";
    String originatorClass = "";
    SortMode sortMode = SortMode.MANUAL;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * PENDING until addTracks, RUNNING while adding, DONE after build, or CANCELLED at any time.
     * It is volatile because cancel comes from another thread.
     */
    private volatile JobStatus status = JobStatus.PENDING;

    /**
     * A playlist named after the app.
     */
    public PlaylistExpander(Context context) {
        name = context.getString(R.string.app_name);
    }

    /**
     * A playlist with the metadata, owner, episode screen and modes of the given one, and no
     * tracks yet.
     */
    public PlaylistExpander(Playlist template) {
        // Tracks and the current index are not copied, so the expander starts with no items.
        id = template.getId();
        name = template.getName();
        description = template.getDescription();
        author = template.getAuthor();
        imageUrl = template.getImageUrl();
        link = template.getLink();
        folder = template.getFolder();
        originatorName = template.getOriginatorName();
        originatorClass = template.getOriginatorClass();
        sortMode = template.getSortMode();
        playOrder = template.getPlayOrder();
        repeatMode = template.getRepeatMode();
    }

    /**
     * The path is the playlist's id; the part before its last "/" is the asset folder.
     */
    public PlaylistExpander setPath(String path) {
        id = path;
        // Example: "a/b/tracks" gives folder "a/b", and a path with no "/" gives an empty folder.
        folder = path.lastIndexOf('/') >= 0 ? path.substring(0, path.lastIndexOf('/')) : "";
        return this;
    }

    public PlaylistExpander setOwner(Activity owner) {
        originatorName = owner.getClass().getName();
        return this;
    }

    public PlaylistExpander setEpisodeActivityName(String className) {
        originatorClass = className;
        return this;
    }

    public PlaylistExpander setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander setAuthor(String author) {
        this.author = author;
        return this;
    }

    public PlaylistExpander setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander setLink(String link) {
        this.link = link;
        return this;
    }

    /**
     * One track per entry of the four arrays, which are of equal length.
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // A cancel that came before this call stays in force instead of being overwritten by
        // RUNNING.
        status = status == JobStatus.CANCELLED ? status : JobStatus.RUNNING;
        // Checking for cancel on each pass lets a long array stop part way. files sets the count,
        // so the other arrays must be at least as long or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length && status != JobStatus.CANCELLED; i++) {
            items.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
        }
        return this;
    }

    /**
     * The playlist, stamped with the time it was built; null once cancelled.
     */
    public Playlist build() {
        if (status == JobStatus.CANCELLED) {
            return null;
        }
        status = JobStatus.DONE;
        // Copies the list so that later addTracks calls do not change the built playlist.
        return new Playlist(this, new ArrayList<AudioItem>(items), System.currentTimeMillis());
    }

    void cancel() {
        status = JobStatus.CANCELLED;
    }

    boolean isPending() {
        return status == JobStatus.PENDING;
    }

    boolean isRunning() {
        return status == JobStatus.RUNNING;
    }

    boolean isCancelled() {
        return status == JobStatus.CANCELLED;
    }
}
