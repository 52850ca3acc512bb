/*
 * Sends one request string through ServerTask and reports to a HomeDataCallback: onStart before
 * the reply, then the reply's status with the banners, albums, artists and songs read from it.
 */
package app.task;

import app.core.tasks.ServerTask;
import app.listener.HomeDataCallback;

import org.json.JSONObject;

/**
 * The server's home page: banners, albums, artists and trending songs.
 */
public class HomeDataTask extends ServerTask {
    private final HomeDataCallback callback;

    public HomeDataTask(HomeDataCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        // optString gives "" when the reply has no status, so the callback always gets a non-null
        // status.
        callback.onHomeDataLoaded(reply.optString("status"), banners(reply, "banners"), albums(reply), artists(reply), songs(reply));
    }
}
