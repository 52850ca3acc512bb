/*
 * Extends Category with a song list held by reference; ServerTask.banners fills it from each
 * entry's own songs array.
 */
package app.model;

import java.util.ArrayList;

/**
 * A banner or a playlist: a named list that carries its own songs.
 */
public class Banner extends Category {
    private final ArrayList<Song> songs;

    public Banner(String id, String name, ArrayList<Song> songs) {
        super(id, name);
        this.songs = songs;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
