/*
 * Pages through the server's playlist method, parses each entry of "playlists" into a Banner
 * carrying its songs, and shows the entries as cards in two columns.
 */
package app.search;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CardAdapter;
import app.core.tasks.ServerTask;
import app.model.Banner;

import com.teldelix.downloader.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The server's playlists. A tap opens a playlist's songs.
 */
public class PlaylistFragment extends ItemListFragment<Banner> {

    @Override
    protected String request(int page) {
        return serverRequest("playlist", page, "", "", "", "");
    }

    @Override
    protected ArrayList<Banner> parse(JSONObject reply) {
        return ServerTask.banners(reply, "playlists");
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new CardAdapter(items);
    }

    @Override
    protected int emptyMessage() {
        return R.string.err_no_playlist_found;
    }

    @Override
    protected int columns() {
        return 2;
    }

    @Override
    protected void onItemClick(int position) {
        // The playlist's songs came with the reply, so they are passed along instead of null.
        openSongs(R.string.playlist, items.get(position), items.get(position).getSongs());
    }
}
