/*
 * Loads the recent songs from the device store in one pass; request stays null, so no server call
 * is made.
 */
package app.search;

import app.model.Song;

import com.teldelix.utils.DownloadStore;

import java.util.ArrayList;

/**
 * The songs played last, newest first.
 */
public class RecentlyPlayedFragment extends SongListFragment {

    @Override
    protected ArrayList<Song> localItems() {
        return new DownloadStore(getActivity()).getRecentSongs(true, null);
    }
}
