/*
 * Shows a paged three-column grid of artists fetched by ArtistListTask, with a progress spinner,
 * an inflated empty/error panel, endless scrolling and a search action. onCreateView builds the
 * views and calls loadArtists for page 1. Each successful callback appends to the shared artists
 * list, advances page and goes through updateAdapter, while errors or empty results go through
 * updateEmptyView. The loading flag keeps scroll events from starting a second request while one
 * is in flight, noArtists stops paging after an empty page, and reloading tells updateAdapter
 * whether to build a new adapter or refresh the existing one.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldelix.downloader.R;
import com.teldelix.downloader.SongByCatActivity;
import com.teldelix.utils.AppState;
import com.teldelix.utils.EndlessScrollListener;
import com.teldelix.utils.RecyclerItemTouchListener;
import com.teldelix.utils.SearchHelper;

import app.adapter.ArtistAdapter;
import app.asynctask.ArtistListTask;
import app.interfaces.ArtistListCallback;
import app.interfaces.CategoryClickListener;
import app.model.Artist;

import androidx.core.view.MenuItemCompat;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistFragment extends Fragment {

    /**
     * Built in onCreateView; it checks connectivity, builds requests, shows errors and routes item
     * taps to the CategoryClickListener given to it.
     */
    private SearchHelper api;
    private RecyclerView recyclerView;
    /**
     * Holds every page loaded so far in request order; item positions from the grid index into it.
     */
    private ArrayList<Artist> artists;
    private ArtistAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;

    /**
     * Next page to request; it starts at 1 and moves up only after a non-empty page arrives.
     */
    private int page = 1;
    private String errorMessage;
    private GridLayoutManager layoutManager;

    /**
     * These are boxed Booleans, so they must stay assigned and never null, or the unboxing in the
     * checks throws.
     */
    private Boolean noArtists = false;
    private Boolean reloading = false;
    private Boolean loading = false;

    /**
     * Without a connection no task runs: the offline message is shown and loading is cleared so a
     * later scroll or the retry button can try again.
     */
    private void loadArtists() {

        if (api.isOnline()) {

            // The request asks for "artist_list" at the current page, and the same page number is
            // also passed as the task argument.
            new ArtistListTask(new ArtistListCallback() {
                @Override
                public void onStart() {

                    // The full-screen spinner is shown only for the first fill, while the list is
                    // still empty, so the grid stays visible while later pages load.
                    if (artists.size() == 0) {

                        artists.clear();

                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onArtistsLoaded(String error, String error_no, String error_message, ArrayList<Artist> arrayList) {

                    // A detached fragment has no activity, so the result is dropped rather than
                    // touching views or calling getString.
                    if (getActivity() != null) {

                        // Only an error value of "1" leads to the data branch; any other value is
                        // shown as a server error.
                        if (error.equals("1")) {

                            // An error number of "-1" goes to api.showError with the server's
                            // message, and page and the list stay unchanged.
                            if (error_no.equals("-1")) {

                                api.showError(getString(R.string.error_unauth_access), error_message);
                            } else {
                                if (arrayList.size() != 0) {

                                    // Moving the page forward only on data means an empty or
                                    // failed page is asked for again, for example page 3 after
                                    // pages 1 and 2 arrived.
                                    page = page + 1;

                                    artists.addAll(arrayList);
                                    updateAdapter();
                                } else {

                                    // This stops the scroll listener from paging further. If
                                    // earlier pages are loaded, updateEmptyView keeps the grid
                                    // showing rather than the no-data panel.
                                    noArtists = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    updateEmptyView();
                                }
                            }
                        } else {

                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        progressBar.setVisibility(View.GONE);
                        // Clearing the flag in every branch lets the scroll listener start the
                        // next page.
                        loading = false;
                    }
                }
            }, api.buildSearchRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {

            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * On the first fill reloading is false, so a new adapter is attached. Loads started by
     * scrolling set reloading to true, so only a refresh of the existing adapter follows for the
     * appended items.
     */
    private void updateAdapter() {

        if (!reloading) {

            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty list always wins over any error. Otherwise errorMessage picks one of three
     * layouts by matching it against the no-data, no-internet and server strings, and its retry
     * button calls loadArtists again for the same page.
     */
    public void updateEmptyView() {

        if (artists.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {

            View rootView = null;
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {

                rootView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {

                rootView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {

                rootView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView errorMsg = (TextView) rootView.findViewById(R.id.tv_empty_msg);
            errorMsg.setText(errorMessage);

            rootView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadArtists();
                }
            });

            emptyView.addView(rootView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from other fragments' menus from piling up next to the search
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces become %20 before the query is stored in the shared AppState.searchQuery.
            AppState.searchQuery = s.replace(" ", "%20");
            ArtistSearchFragment searchFragment = new ArtistSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment at the index equal to the back-stack count is hidden: with an empty
            // back stack that is index 0, and each search pushed adds one.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search_artist));
            // Putting the search on the back stack means Back removes it and shows the hidden
            // fragment again.
            transaction.addToBackStack(getString(R.string.search_artist));
            transaction.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // The tap listener opens SongByCatActivity with the artist type string and the id and name
        // of the artist at the tapped position in artists.
        api = new SearchHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artists.get(position).getId());
                intent.putExtra("name", artists.get(position).getName());
                startActivity(intent);
            }
        });

        artists = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows the adapter marks as headers span all 3 columns, and every other row takes
                // one cell.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                api.openCategory(position, "");
            }
        }));

        // The page number this listener supplies is ignored, because the fragment's own page field
        // drives requests.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!noArtists && !loading) {
                    loading = true;
                    // A zero delay still defers the load to a later pass of the main message loop,
                    // outside the scroll callback, and reloading is set there so updateAdapter
                    // refreshes instead of replacing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        // The first load runs with page 1 and reloading false, so it creates the adapter.
        loadArtists();

        setHasOptionsMenu(true);

        return view;
    }
}
