/*
 * Receives the start of the home screen's load, then the response with the banners, albums,
 * artists and trending songs.
 */
package app.listener;

import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;

import java.util.ArrayList;

public interface HomeDataCallback {
    void onStart();

    void onHomeDataLoaded(String response, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> trendingSongs);
}
