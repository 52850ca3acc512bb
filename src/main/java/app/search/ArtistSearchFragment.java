/*
 * Calls the song_search method with type "artist" and the current query, parses the reply's
 * artists, and shows them in three columns through ArtistAdapter, which has no loading row. The
 * query is read again for each page, so a changed query affects every page after it.
 */
package app.search;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistAdapter;
import app.core.tasks.ServerTask;
import app.model.Artist;

import com.teldelix.downloader.R;
import com.teldelix.utils.AppState;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A paged grid of the artists whose names match AppState.searchQuery. A tap opens their songs.
 */
public class ArtistSearchFragment extends ItemListFragment<Artist> {

    @Override
    protected String request(int page) {
        return serverRequest("song_search", page, "", "", AppState.searchQuery, "artist");
    }

    @Override
    protected ArrayList<Artist> parse(JSONObject reply) {
        return ServerTask.artists(reply);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new ArtistAdapter(getActivity(), items);
    }

    @Override
    protected int emptyMessage() {
        return R.string.err_no_artist_found;
    }

    @Override
    protected int columns() {
        return 3;
    }

    @Override
    protected void onItemClick(int position) {
        // Passing null songs means the opened screen gets only the artist's id and name.
        openSongs(R.string.artist, items.get(position), null);
    }
}
