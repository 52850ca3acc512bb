/*
 * Receives the start and the result of an album request.
 */
package app.callback;

import app.model.Album;

import java.util.ArrayList;

public interface AlbumSearchCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Album> albums);
}
