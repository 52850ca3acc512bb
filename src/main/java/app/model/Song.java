/*
 * Holds a song's fixed server fields plus a mutable local path. Equality and hash use only the id,
 * so list lookups such as indexOf match by id. Because Song is Serializable, song lists can travel
 * as Intent extras.
 */
package app.model;

import java.io.Serializable;

/**
 * A song of the server or of the device. Two songs with the same id are the same song.
 */
public class Song implements Serializable {
    private final String id, title, artist, url, fileKey;
    /**
     * The only mutable field; it is null until setLocalPath is called.
     */
    private String localPath;

    public Song(String id, String title, String artist, String url, String fileKey) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.fileKey = fileKey;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The part of a downloaded file's name that tells which song it holds.
     */
    public String getFileKey() {
        return fileKey;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Song && ((Song) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, so hashed collections treat songs with the same id as one.
        return id.hashCode();
    }
}
