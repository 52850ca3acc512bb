/*
 * Receives the start and the result of an artist page request, with the parsed artists.
 */
package app.interfaces;

import app.model.Artist;

import java.util.ArrayList;

public interface ArtistListCallback {
    void onStart();

    void onArtistsLoaded(String status, String code, String message, ArrayList<Artist> artists);
}
