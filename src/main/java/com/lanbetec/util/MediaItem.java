package com.lanbetec.util;

/**
 * One entry from the media store: an album (bucket id, bucket name, the path of one of its
 * photos) or a photo (image id, display name, file path).
 */
public class MediaItem {

    /**
     * A bucket id or an image id, depending on which query built the item.
     */
    private final long id;
    private final String name;
    /**
     * Taken from the DATA column; it is null when that column is null.
     */
    private final String path;

    public MediaItem(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
