/*
 * Shows album search results in a two-column grid and pages through them as the user scrolls.
 * Submitting a query from the action bar search view resets the paging state, stores the query in
 * AppState and calls loadAlbums. loadAlbums runs an AlbumSearchTask for the current page, and its
 * callback either appends the results and advances the page, or marks the end and shows an empty
 * or error view. The endless-scroll listener calls loadAlbums again with refresh set, so the
 * existing adapter is notified rather than replaced. The loading flag keeps scroll events from
 * starting a second page request while a scroll-triggered one is still running.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumsGridAdapter;
import app.callback.AlbumSearchCallback;
import app.interfaces.CategoryClickListener;
import app.model.Album;
import app.task.AlbumSearchTask;

import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.R;
import com.teldelix.downloader.SongByCatActivity;
import com.teldelix.utils.AppState;
import com.teldelix.utils.EndlessScrollListener;
import com.teldelix.utils.RecyclerItemClickListener;
import com.teldelix.utils.SearchHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment2 extends Fragment {
    private RecyclerView albumsRecycler;
    private AlbumsGridAdapter albumsAdapter;
    private ArrayList<Album> albums;
    private SearchHelper helper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private String errorMessage;
    /**
     * The task started most recently, kept so the next loadAlbums call can cancel it.
     */
    private AlbumSearchTask albumsTask;
    /**
     * The page number sent with the next request. It starts at 1 and rises by one after each
     * non-empty page, so after two pages of results the next request asks for page 3.
     */
    private int page = 1;
    /**
     * reachedEnd stops paging after an empty page. refresh makes showAlbums notify the current
     * adapter instead of building a new one. loading blocks overlapping scroll-triggered loads
     * until the callback finishes.
     */
    private Boolean reachedEnd = false, refresh = false, loading = false;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling, so a search
            // starts only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            if (helper.isOnline()) {
                // Paging restarts for the new query, and it can page again even if the previous
                // query had reached its end.
                page = 1;
                // With refresh false, the first page of the new query builds a fresh adapter in
                // showAlbums.
                refresh = false;
                reachedEnd = false;
                // spaces are encoded for the request
                AppState.searchQuery = s.replace(" ", "%20");
                // The callback appends with addAll, so the old results must go first or they would
                // stay ahead of the new ones. Any existing adapter is notified so the grid drops
                // the cleared rows.
                albums.clear();
                if (albumsAdapter != null)
                    albumsAdapter.notifyDataSetChanged();
                loadAlbums();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled, whether or not a search was started.
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // Because the menu was cleared first, the search menu is the only one present.
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The action view is looked up again on each menu creation, so the listener is attached to
        // whichever SearchView is current.
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_albums, container, false);
        // The click listener opens SongByCatActivity for the album at position in the adapter,
        // always with the albums type. The type argument is not read here.
        helper = new SearchHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albumsAdapter.getItem(position).getId());
                intent.putExtra("name", albumsAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));
        // Created before the first loadAlbums call, because the task callbacks read and append to
        // it.
        albums = new ArrayList<>();
        emptyContainer = (FrameLayout) root.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) root.findViewById(R.id.pb_albums);
        albumsRecycler = (RecyclerView) root.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        // The page argument of onLoadMore is ignored; requests use the fragment's own page field,
        // which advances only on non-empty results.
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // No more requests after the end is reached or while one is running; loading stays
                // true until onEnd or the offline branch clears it.
                if (!reachedEnd && !loading) {
                    loading = true;
                    Handler handler = new Handler();
                    // The zero delay posts the load to the handler's queue, so it runs after the
                    // current scroll callback returns rather than inside it.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Set before loading so showAlbums notifies the existing adapter and
                            // keeps the grid's scroll position.
                            refresh = true;
                            loadAlbums();
                        }
                    }, 0);

                }
            }
        });
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The loading row at the end of the grid is no album.
                if (albumsAdapter.isHeader(position))
                    return;
                helper.openCategory(position, "");
            }
        }));
        // The first load uses whatever query AppState already holds.
        loadAlbums();
        // Without this, onCreateOptionsMenu is not called and no search view appears.
        setHasOptionsMenu(true);
        return root;
    }

    /**
     * Requests the current page when online and updates the list and views from the callback;
     * offline it shows the no-connection view instead.
     */
    private void loadAlbums() {
        if (helper.isOnline()) {
            AlbumSearchTask task = new AlbumSearchTask(new AlbumSearchCallback() {
                @Override
                public void onEnd(String data, String code, String desc, ArrayList<Album> albumsRes) {
                    // A null activity means the fragment is detached, so every view update and the
                    // flag resets are skipped.
                    if (getActivity() != null) {
                        // data "1" means a reply came back, and within it code "-1" shows the
                        // unauthorized-access error. Any other data value shows the server error
                        // view.
                        if (data.equals("1")) {
                            if (code.equals("-1")) {
                                helper.showError(getString(R.string.error_unauth_access), desc);
                            } else {
                                // An empty page ends paging; page stays where it was, so if page 3
                                // comes back empty, page remains 3.
                                if (albumsRes.size() != 0) {
                                    page++;
                                    albums.addAll(albumsRes);
                                    showAlbums();
                                } else {
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // albumsAdapter is still null when the very first page is
                                    // empty, and the catch covers that case.
                                    try {
                                        albumsAdapter.setNoMoreData();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Both steps run on every outcome while attached, so a later scroll can
                        // request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only an empty list hides the grid and shows the full-screen spinner; later
                    // pages load behind the visible grid.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.buildSearchRequest("song_search", page, "", "",
                    AppState.searchQuery, "album", "", "", "", "", "", "", "", "", "", AppState.deviceInfo.getId(), "", null));
            task.execute();
            // A page of an earlier query that is still loading must not join the new results.
            if (albumsTask != null)
                albumsTask.cancel(true);
            albumsTask = task;
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * Builds the adapter on a first page and only notifies it on scroll pages.
     */
    private void showAlbums() {
        if (!refresh) {
            albumsAdapter = new AlbumsGridAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumsAdapter);
            updateEmptyState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks one of three error layouts by matching errorMessage against the known strings. Its
     * retry button calls loadAlbums for the current page.
     */
    public void updateEmptyState() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears any error view already shown, so repeated calls don't stack them.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View elem = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                elem = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                elem = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                elem = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView empty = (TextView) elem.findViewById(R.id.tv_empty_msg);
            empty.setText(errorMessage);
            elem.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(elem);
        }
    }
}
