/*
 * Holds cache state per track URI in a HashMap of CacheItem. Entries are created lazily through
 * item() on any write, while reads go through getItem and never add entries. Status changes go
 * through changeState so the single listener is told; progress, path and cached-flag changes are
 * silent. The map is serialized two ways with the same field order: write and read for the saved
 * file, and the Parcelable form used by AudioCacheLoader and AudioCacheSaver.
 */
package com.mivorio.dev86290.app252984;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache in memory: track URI to CacheItem. Setting anything on an unknown URI adds it;
 * reading an unknown URI gives state NONE, progress -1 and path "". The listener is not parcelled.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Name of a track's cached copy: a hash of its URI and the URI's last segment.
     */
    static String cacheFileName(String uri) {
        String segment = Uri.parse(uri).getLastPathSegment();
        return Integer.toHexString(uri.hashCode()) + "_" + (segment != null ? segment : "audio");
    }

    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        // Creating missing entries here means a setter never fails on an unknown URI.
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void changeState(String uri, CacheState status) {
        item(uri).state = status;
        if (listener != null) {
            // The listener hears only status changes, and only after the item already holds the
            // new status.
            listener.onStatusChanged(uri, status);
        }
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI gets CacheItem.empty() without being added, so contains(uri) stays false.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirectory() {
        // Recomputed on every call from the current external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "Podcasts").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    @Override
    public void updateItem(String uri, int progress, CacheState status) {
        // Progress is stored before changeState, so a listener that reads the item sees the new
        // progress.
        item(uri).progress = progress;
        changeState(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        changeState(uri, status);
    }

    @Override
    public void setPath(String uri, String path) {
        item(uri).path = path;
    }

    @Override
    public void setCached(String uri, boolean cached) {
        item(uri).cached = cached;
    }

    @Override
    public boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public int getProgress(String uri) {
        return getItem(uri).progress;
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getFileName(String uri) {
        return cacheFileName(uri);
    }

    @Override
    public String createFilePath(String uri) {
        return new File(getCacheDirectory(), getFileName(uri)).getPath();
    }

    /**
     * Writes every entry, as the saved cache file holds them; read gives the map back.
     */
    void write(DataOutputStream out) throws IOException {
        // The count comes first, then each entry as key, path, progress, state name and cached
        // flag. read must consume fields in exactly this order. writeUTF throws
        // UTFDataFormatException for a string over 65535 encoded bytes.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeInt(item.progress);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.cached);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or less yields an empty map. A repeated key is merged into the same
        // item, so its later values win.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = map.item(in.readUTF());
            item.path = in.readUTF();
            item.progress = in.readInt();
            // valueOf throws IllegalArgumentException when the stored name is not a CacheState
            // constant.
            item.state = CacheState.valueOf(in.readUTF());
            item.cached = in.readBoolean();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order matches createFromParcel, and cached is sent as 1 or 0.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.path);
            out.writeInt(item.progress);
            out.writeString(item.state.name());
            out.writeInt(item.cached ? 1 : 0);
        }
    }

    /**
     * The rebuilt map has no listener, since the listener is never written to the parcel.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int count = in.readInt(); count > 0; count--) {
                CacheItem item = map.item(in.readString());
                item.path = in.readString();
                item.progress = in.readInt();
                item.state = CacheState.valueOf(in.readString());
                item.cached = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
