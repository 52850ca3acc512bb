/*
 * Tells the callback when the request starts, then passes the reply's status, code, message and
 * parsed albums. A failed call gives status "0" and no albums.
 */
package app.task;

import app.callback.AlbumSearchCallback;
import app.core.tasks.ServerTask;

import org.json.JSONObject;

/**
 * A page of albums.
 */
public class AlbumSearchTask extends ServerTask {
    private final AlbumSearchCallback callback;

    public AlbumSearchTask(AlbumSearchCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        callback.onEnd(reply.optString("status"), reply.optString("code"), reply.optString("message"), albums(reply));
    }
}
