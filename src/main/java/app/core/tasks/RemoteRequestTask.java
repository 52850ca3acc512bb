/*
 * Builds the account request once, at construction, so AppState.deviceInfo must be set before the
 * task is created. The listener hears the start and then the reply's status, code and message. A
 * failed call gives status "0" and an empty code.
 */
package app.core.tasks;

import android.content.Context;

import app.core.listeners.RemoteResultListener;

import com.teldelix.utils.AppState;
import com.teldelix.utils.SearchHelper;

import org.json.JSONObject;

/**
 * The account check at start: the server answers for this device's id with a code ("-1"
 * unauthorized, "-2" a message to show).
 */
public class RemoteRequestTask extends ServerTask {
    private final RemoteResultListener listener;

    public RemoteRequestTask(Context context, RemoteResultListener listener) {
        super(new SearchHelper(context).buildSearchRequest("account", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.deviceInfo.getId()));
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        listener.onEnd(reply.optString("status"), reply.optString("code"), reply.optString("message"));
    }
}
