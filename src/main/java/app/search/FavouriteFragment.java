/*
 * Loads the favourites from the device store in one pass, ordered by _id, with no server request.
 */
package app.search;

import app.model.Song;

import com.teldelix.utils.DownloadStore;

import java.util.ArrayList;

/**
 * The songs kept as favourites.
 */
public class FavouriteFragment extends SongListFragment {

    @Override
    protected ArrayList<Song> localItems() {
        return new DownloadStore(getActivity()).getSongs(DownloadStore.FAVOURITES, "_id", null);
    }
}
