/*
 * Reports the start to the callback on the main thread, then hands over the reply's status, code,
 * message and parsed artists. On a failed call the status is "0" and the list is empty.
 */
package app.asynctask;

import app.core.tasks.ServerTask;
import app.interfaces.ArtistListCallback;

import org.json.JSONObject;

/**
 * A page of artists. The page is part of the request; the execute argument is not read.
 */
public class ArtistListTask extends ServerTask {
    private final ArtistListCallback callback;

    public ArtistListTask(ArtistListCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        callback.onArtistsLoaded(reply.optString("status"), reply.optString("code"), reply.optString("message"), artists(reply));
    }
}
