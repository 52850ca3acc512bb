/*
 * Wraps one HTTP POST per task. The body is fixed at construction; doInBackground sends it and
 * parses the whole reply as one JSON object; the list helpers map that object's arrays to models.
 * Subclasses supply onPreExecute and onPostExecute, and the execute arguments are never read.
 */
package app.core.tasks;

import android.os.AsyncTask;

import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;

import com.teldelix.utils.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * What every request to the server shares: the subclass's onPreExecute runs first, the form body
 * is POSTed to the server address in the background, and the reply reaches onPostExecute on the
 * main thread. A call that fails gives a reply whose status is "0", with the error as its message.
 * The static methods turn the reply's lists into models.
 */
public abstract class ServerTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * The form-encoded request body, written as UTF-8 bytes.
     */
    private final String body;

    protected ServerTask(String body) {
        this.body = body;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // AppState.serverUrl is read at send time, not at construction.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppState.serverUrl).openConnection();
            // Each limit is 15 seconds, one to connect and one to read. A timeout throws an
            // IOException, which becomes a failure reply.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Enabling output makes HttpURLConnection send a POST carrying the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The whole reply is buffered before parsing, so the JSON parser never sees a partial
            // read.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Map<String, String> failure = new HashMap<>();
            failure.put("status", "0");
            // String.valueOf keeps a null error message from failing here; the message then reads
            // "null".
            failure.put("message", String.valueOf(e.getMessage()));
            return new JSONObject(failure);
        }
    }

    private static <T> ArrayList<T> list(JSONObject reply, String key, Function<JSONObject, T> model) {
        ArrayList<T> items = new ArrayList<>();
        // A missing or non-array key yields an empty list rather than null.
        JSONArray array = reply.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(model.apply(array.optJSONObject(i)));
        }
        return items;
    }

    public static ArrayList<Song> songs(JSONObject reply) {
        return list(reply, "songs", o -> new Song(o.optString("id"), o.optString("title"), o.optString("artist"), o.optString("url"), o.optString("file_key")));
    }

    public static ArrayList<Artist> artists(JSONObject reply) {
        return list(reply, "artists", o -> new Artist(o.optString("id"), o.optString("name")));
    }

    public static ArrayList<Album> albums(JSONObject reply) {
        return list(reply, "albums", o -> new Album(o.optString("id"), o.optString("name")));
    }

    /**
     * Banners and playlists: each carries its songs.
     */
    public static ArrayList<Banner> banners(JSONObject reply, String key) {
        // Each entry's own "songs" array is parsed with songs(o), so a banner without one gets an
        // empty list.
        return list(reply, key, o -> new Banner(o.optString("id"), o.optString("name"), songs(o)));
    }
}
