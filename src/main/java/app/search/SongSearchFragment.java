/*
 * Calls song_search with type "song", reading the current query again for each page.
 */
package app.search;

import com.teldelix.utils.AppState;

/**
 * The songs whose titles match AppState.searchQuery.
 */
public class SongSearchFragment extends SongListFragment {

    @Override
    protected String request(int page) {
        return serverRequest("song_search", page, "", "", AppState.searchQuery, "song");
    }
}
