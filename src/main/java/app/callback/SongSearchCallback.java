/*
 * Receives the start of a search, then its status with the songs, artists and albums found.
 */
package app.callback;

import app.model.Album;
import app.model.Artist;
import app.model.Song;

import java.util.ArrayList;

public interface SongSearchCallback {
    void onStart();

    void onEnd(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
