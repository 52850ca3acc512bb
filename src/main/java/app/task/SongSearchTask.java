/*
 * Sends one request string through ServerTask and reports to a SongSearchCallback: onStart first,
 * then onEnd with the reply's status and its songs, artists and albums.
 */
package app.task;

import app.callback.SongSearchCallback;
import app.core.tasks.ServerTask;

import org.json.JSONObject;

/**
 * A page of songs, artists and albums: a search, or any other list of songs.
 */
public class SongSearchTask extends ServerTask {
    private final SongSearchCallback callback;

    public SongSearchTask(SongSearchCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        // The lists go out as songs, artists, albums, an order unlike HomeDataTask's, so callers
        // must match this signature.
        callback.onEnd(reply.optString("status"), songs(reply), artists(reply), albums(reply));
    }
}
