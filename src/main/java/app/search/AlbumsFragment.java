/*
 * Clears the search query before the inherited view is built, so that view is built with an empty
 * query, then titles the action bar with the albums string.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.R;
import com.teldelix.utils.AppState;

/**
 * All albums: the album grid with an empty query.
 */
public class AlbumsFragment extends AlbumsFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppState.searchQuery = "";
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.albums);
        return root;
    }
}
