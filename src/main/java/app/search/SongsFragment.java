/*
 * Pages through the server's latest method with no filters and no text.
 */
package app.search;

/**
 * The newest songs on the server.
 */
public class SongsFragment extends SongListFragment {

    @Override
    protected String request(int page) {
        return serverRequest("latest", page, "", "", "", "");
    }
}
