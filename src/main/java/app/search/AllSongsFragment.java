/*
 * Pages through the server's all_songs method with no filters and no text.
 */
package app.search;

/**
 * All the songs on the server.
 */
public class AllSongsFragment extends SongListFragment {

    @Override
    protected String request(int page) {
        return serverRequest("all_songs", page, "", "", "", "");
    }
}
