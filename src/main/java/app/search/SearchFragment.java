/*
 * Runs one combined search and shows its songs, artists and albums in three horizontal lists, each
 * with a count and a link to a full search screen. Submitting a query from the action bar stores
 * the query in AppState, clears all three lists and calls loadSongs. loadSongs starts a
 * SongSearchTask for page 1, and its callback fills the lists, sets the counts and calls
 * showResults. showResults builds fresh adapters and then calls updateEmptyState, which shows only
 * the sections that have items, or an error view with a retry button. Tapping a song replaces the
 * shared play queue in AppState with these results and starts PlayerService.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumsAdapter;
import app.adapter.ArtistsAdapter;
import app.adapter.SongsAdapter;
import app.interfaces.CategoryClickListener;
import app.listener.SongClickListener;
import app.callback.SongSearchCallback;
import app.model.Album;
import app.model.Artist;
import app.model.Song;
import app.task.SongSearchTask;

import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;
import com.teldelix.downloader.SongByCatActivity;
import com.teldelix.utils.AppState;
import com.teldelix.utils.RecyclerItemClickListener;
import com.teldelix.utils.SearchHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    private String errorMessage;
    private RecyclerView songsRecycler, artistsRecycler, albumsRecycler;
    private SongsAdapter songsAdapter;
    private ArtistsAdapter artistsAdapter;
    private AlbumsAdapter albumsAdapter;
    private ArrayList<Song> songs;
    private ArrayList<Album> albums;
    private ArrayList<Artist> artists;
    /**
     * searchLayout wraps every result section; each section layout is shown only when its list has
     * items.
     */
    private LinearLayout albumsLayout, artistsLayout, songsLayout, searchLayout;
    /**
     * The count views show each list's size in parentheses. The view-all views open the full
     * search screen for that kind.
     */
    private TextView albumsCount, artistsCount, songsCount, viewAllAlbums, viewAllArtists, viewAllSongs;
    private SearchHelper helper;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private SearchView searchView;
    /**
     * The task started most recently, kept so the next loadSongs call can cancel it.
     */
    private SongSearchTask searchTask;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView, so only a submit starts a search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            if (helper.isOnline()) {
                // spaces are encoded for the request
                AppState.searchQuery = s.replace(" ", "%20");
                // onEnd appends with addAll, so all three lists are cleared first or old results
                // would mix with the new ones.
                songs.clear();
                artists.clear();
                albums.clear();
                if (songsAdapter != null)
                    songsAdapter.notifyDataSetChanged();
                if (albumsAdapter != null)
                    albumsAdapter.notifyDataSetChanged();
                if (artistsAdapter != null)
                    artistsAdapter.notifyDataSetChanged();
                // loadSongs fetches all three result kinds, not only songs.
                loadSongs();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // The search view is kept in a field; it is looked up again each time the menu is created.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_search, container, false);
        // The click listener uses type to choose which list position indexes and which extras to
        // send. With any other type, the activity starts without extras.
        helper = new SearchHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                if (type.equals(getString(R.string.artist))) {
                    intent.putExtra("type", getString(R.string.artist));
                    intent.putExtra("id", artists.get(position).getId());
                    intent.putExtra("name", artists.get(position).getName());
                } else if (type.equals(getString(R.string.albums))) {
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                }
                startActivity(intent);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
        // Created before loadSongs, because the callbacks append to them.
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();
        LinearLayout adView = (LinearLayout) root.findViewById(R.id.ll_adView);
        LinearLayout adView2 = (LinearLayout) root.findViewById(R.id.ll_adView2);
        // Each of the two containers is handed to the helper separately.
        helper.showAd(adView);
        helper.showAd(adView2);
        emptyContainer = (FrameLayout) root.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) root.findViewById(R.id.pb_search);
        artistsRecycler = (RecyclerView) root.findViewById(R.id.rv_search_artist);
        // Each list needs its own layout manager, since a RecyclerView layout manager can serve
        // only one view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(layoutManager);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);
        albumsRecycler = (RecyclerView) root.findViewById(R.id.rv_search_albums);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(layoutManager1);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        songsRecycler = (RecyclerView) root.findViewById(R.id.rv_search_songs);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(layoutManager2);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);
        searchLayout = (LinearLayout) root.findViewById(R.id.ll_search);
        songsLayout = (LinearLayout) root.findViewById(R.id.ll_search_song);
        artistsLayout = (LinearLayout) root.findViewById(R.id.ll_search_artist);
        albumsLayout = (LinearLayout) root.findViewById(R.id.ll_search_albums);
        artistsCount = (TextView) root.findViewById(R.id.tv_search_artist_tot);
        albumsCount = (TextView) root.findViewById(R.id.tv_search_albums_tot);
        songsCount = (TextView) root.findViewById(R.id.tv_search_songs_tot);
        viewAllArtists = (TextView) root.findViewById(R.id.tv_search_artist);
        viewAllSongs = (TextView) root.findViewById(R.id.tv_search_songs_all);
        viewAllAlbums = (TextView) root.findViewById(R.id.tv_search_albums);
        // Artist and album taps pass their type so the helper's listener reads the matching list.
        // Song taps go through the adapter's SongClickListener instead.
        artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.openCategory(position, getString(R.string.artist));
            }
        }));
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.openCategory(position, getString(R.string.albums));
            }
        }));
        // The current fragment is hidden rather than replaced and the new one is put on the back
        // stack, so going back shows this screen with its results intact.
        viewAllSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SongSearchFragment searchFragment = new SongSearchFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment at the list index equal to the back-stack depth; with no
                // back-stack entries, that is index 0.
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, searchFragment, getString(R.string.search_songs));
                fragmentTransaction.addToBackStack(getString(R.string.search_songs));
                fragmentTransaction.commit();
            }
        });
        viewAllArtists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same transaction as for songs, opening the artist search screen.
                ArtistSearchFragment searchFragment = new ArtistSearchFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, searchFragment, getString(R.string.search_artist));
                fragmentTransaction.addToBackStack(getString(R.string.search_artist));
                fragmentTransaction.commit();
            }
        });
        viewAllAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same transaction again, opening the paged album grid.
                AlbumsFragment2 searchFragment = new AlbumsFragment2();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, searchFragment, getString(R.string.search_albums));
                fragmentTransaction.addToBackStack(getString(R.string.search_albums));
                fragmentTransaction.commit();
            }
        });
        // The first search uses the query already stored in AppState.
        loadSongs();
        setHasOptionsMenu(true);
        return root;
    }

    /**
     * Starts one search for all three kinds when online and cancels any earlier one; offline it
     * shows the no-connection view.
     */
    private void loadSongs() {
        if (helper.isOnline()) {
            SongSearchTask task = new SongSearchTask(new SongSearchCallback() {
                @Override
                public void onEnd(String data, ArrayList<Song> songRes, ArrayList<Artist> artistsRes, ArrayList<Album> albumRes) {
                    // Detached fragments skip the list and view updates.
                    if (getActivity() != null) {
                        if (data.equals("1")) {
                            // Set before showResults so that, if all three lists come back empty,
                            // updateEmptyState picks the no-data layout.
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(songRes);
                            artists.addAll(artistsRes);
                            albums.addAll(albumRes);
                            // Counts are the list totals after appending; for example, four albums
                            // show "(4)".
                            albumsCount.setText("(" + albums.size() + ")");
                            artistsCount.setText("(" + artists.size() + ")");
                            songsCount.setText("(" + songs.size() + ")");
                            showResults();
                        } else {
                            // Any data value other than "1" shows the server error view.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                    }
                    // This step sits outside the attachment check, so it runs whether or not the
                    // fragment is attached.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Only songs is cleared here; artists and albums are cleared by the submit
                    // handler before each new search.
                    songs.clear();
                    emptyContainer.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, helper.buildSearchRequest("song_search", 1, "", "", AppState.searchQuery,
                    "", "", "", "", "", "", "", "", "", "", AppState.deviceInfo.getId(), "", null));
            // The task is started before the previous one is cancelled.
            task.execute();
            // The results of an earlier query that is still loading must not join the new ones.
            if (searchTask != null)
                searchTask.cancel(true);
            searchTask = task;
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Builds new adapters over the current lists on every result, then updates section visibility.
     */
    private void showResults() {
        songsAdapter = new SongsAdapter(getActivity(), songs, new SongClickListener() {
            @Override
            public void onClearSelection() {
            }

            @Override
            public void onSongClick(int position) {
                // The whole result list becomes the play queue and position selects the song
                // within it. The flags tell the player that the queue changed and that playback
                // was requested.
                AppState.queueChanged = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playRequested = true;
                AppState.queuePosition = position;
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                // The service is started with the play action after the shared state is set, so it
                // reads the new queue.
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });
        songsRecycler.setAdapter(songsAdapter);

        artistsAdapter = new ArtistsAdapter(artists);
        artistsRecycler.setAdapter(artistsAdapter);

        albumsAdapter = new AlbumsAdapter(albums);
        albumsRecycler.setAdapter(albumsAdapter);

        updateEmptyState();
    }

    /**
     * Shows the result sections that have items; when all three lists are empty, shows an error
     * view chosen from errorMessage.
     */
    public void updateEmptyState() {
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            if (songs.size() > 0)
                songsLayout.setVisibility(View.VISIBLE);
            else
                songsLayout.setVisibility(View.GONE);
            if (artists.size() > 0)
                artistsLayout.setVisibility(View.VISIBLE);
            else
                artistsLayout.setVisibility(View.GONE);
            if (albums.size() > 0)
                albumsLayout.setVisibility(View.VISIBLE);
            else
                albumsLayout.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears any earlier error view so repeated calls don't stack them.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View elem = null;
            // The layout is chosen by matching errorMessage against the three known strings.
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                elem = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                elem = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                elem = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView empty = (TextView) elem.findViewById(R.id.tv_empty_msg);
            empty.setText(errorMessage);
            // Retry runs the whole search again with the stored query.
            elem.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            emptyContainer.addView(elem);
        }
    }
}
