/*
 * Loads my playlist from the device store in one pass, ordered by _id, with no server request.
 */
package app.search;

import app.model.Song;

import com.teldelix.utils.DownloadStore;

import java.util.ArrayList;

/**
 * The songs of my playlist.
 */
public class MyPlaylistFragment extends SongListFragment {

    @Override
    protected ArrayList<Song> localItems() {
        return new DownloadStore(getActivity()).getSongs(DownloadStore.MY_PLAYLIST, "_id", null);
    }
}
