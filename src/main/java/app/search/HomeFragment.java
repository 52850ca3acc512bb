/*
 * Builds the home screen: onCreateView inflates the layout, creates a SearchHelper with a category
 * listener, creates empty data lists, sets up four horizontal RecyclerViews and then calls
 * loadHomeData. loadHomeData runs a HomeDataTask when online, and its callback fills the lists,
 * decides which sections to show and attaches the adapters. Song taps write the shared playback
 * state in AppState (playQueue, queueSource, queuePosition, queueChanged, playRequested) and then
 * route through SearchHelper.openCategory. The listener built in onCreateView either starts
 * PlayerService with action.ACTION_PLAY or opens SongByCatActivity for an artist, album or banner.
 * Submitting a search and tapping an "all" link each hide the current fragment and add a new one
 * on the back stack.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldelix.downloader.BaseActivity;
import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;
import com.teldelix.downloader.SongByCatActivity;
import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;
import com.teldelix.utils.RecyclerItemTouchListener;
import com.teldelix.utils.SearchHelper;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapter.AlbumsAdapter;
import app.adapter.ArtistsAdapter;
import app.adapter.BannerPagerAdapter;
import app.adapter.SongsAdapter;
import app.task.HomeDataTask;
import app.interfaces.CategoryClickListener;
import app.listener.HomeDataCallback;
import app.listener.SongClickListener;
import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    private SearchHelper playback;
    private DownloadStore songStore;
    /**
     * Set in both outcomes of the load callback, but only the server-error branch writes it into
     * the empty view.
     */
    private String errorMessage;
    /**
     * Holds "trend" or "recent" just before it is compared with AppState.queueSource, so a tap can
     * tell whether the shared queue already came from the same section.
     */
    private String sectionName = "";
    private BannerPagerAdapter bannerAdapter;
    private EnchantedViewPager bannerPager;
    /**
     * The lists, adapters and section layouts below are all assigned in onCreateView before
     * loadHomeData runs, because the load callback touches every one of them.
     */
    private RecyclerView artistList, songList, albumList, recentList;
    /**
     * The category listener and the touch listeners index these lists by adapter position, so
     * their order must match what the adapters display.
     */
    private ArrayList<Artist> artists;
    private ArrayList<Banner> banners;
    private ArrayList<Album> albums;
    private ArrayList<Song> trendingSongs, recentSongs;
    private SongsAdapter recentAdapter, trendingAdapter;
    private ArtistsAdapter artistAdapter;
    private AlbumsAdapter albumAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private LinearLayout artistSection, songSection, albumSection, recentSection, homeLayout, adContainer, adContainer2;
    private TextView artistAllText, songsAllText, albumsAllText, recentAllText;

    /**
     * Submitting a query stores it in AppState.searchQuery with spaces encoded, for example "old
     * songs" becomes "old%20songs". It then hides the fragment tagged with R.string.home and adds
     * a SearchFragment over it on the back stack. This expects the home fragment to have been
     * added under that tag.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            AppState.searchQuery = s.replace(" ", "%20");
            SearchFragment newFragment = new SearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            transaction.add(R.id.fragment, newFragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * The recent section needs at least 3 songs to appear, so 2 recent songs keep it hidden. The
     * trending, artist and album sections are hidden only when their list is empty.
     */
    private void updateSectionVisibility() {

        if(recentSongs.size() < 3){
            recentSection.setVisibility(View.GONE);
        }else{
            recentSection.setVisibility(View.VISIBLE);
        }

        if(trendingSongs.size() == 0){
            songSection.setVisibility(View.GONE);
        }else{
            songSection.setVisibility(View.VISIBLE);
        }

        if(artists.size() == 0){
            artistSection.setVisibility(View.GONE);
        }else{
            artistSection.setVisibility(View.VISIBLE);
        }

        if(albums.size() == 0){
            albumSection.setVisibility(View.GONE);
        }else{
            albumSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline, the task is never created and the error view appears at once. Online, the task's
     * callback drives the progress bar, the content layout and the error view.
     */
    private void loadHomeData() {
        if (playback.isOnline())
            new HomeDataTask(new HomeDataCallback() {
                @Override
                public void onStart() {
                    emptyContainer.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHomeDataLoaded(String response, ArrayList<Banner> banList, ArrayList<Album> albList, ArrayList<Artist> artList, ArrayList<Song> trendList) {
                    // The result can arrive after the fragment has left its activity. In that case
                    // the whole UI update is skipped, because getActivity and getString would
                    // fail.
                    if(getActivity() != null){
                        // A response of "1" is the only value treated as success. Any other value
                        // shows the server error instead.
                        if (response.equals("1")) {
                            banners.addAll(banList);
                            albums.addAll(albList);
                            artists.addAll(artList);
                            trendingSongs.addAll(trendList);
                            // Recent songs come from the local DownloadStore, not from the server
                            // response, so they load together with the remote sections.
                            recentSongs.addAll(songStore.getRecentSongs(true,"15"));

                            // nothing queued yet: queue the trending songs and hand the first one to the player
                            if(AppState.playQueue.size() == 0 && trendList.size() > 0){
                                AppState.playQueue.addAll(trendList);
                                ((BaseActivity) getActivity()).playSong(AppState.playQueue.get(0), "home");
                            }

                            // Must run after the lists are filled, because visibility is decided
                            // from their sizes.
                            updateSectionVisibility();

                            bannerAdapter = new BannerPagerAdapter(getActivity(), banners);
                            bannerPager.setAdapter(bannerAdapter);
                            // With more than 2 banners the pager opens on the second one. With 1
                            // or 2 it stays on the first.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }

                            artistAdapter = new ArtistsAdapter(artists);
                            artistList.setAdapter(artistAdapter);

                            trendingAdapter = new SongsAdapter(getActivity(), trendingSongs, new SongClickListener() {
                                @Override
                                public void onClearSelection() {

                                }

                                @Override
                                public void onSongClick(int pos) {
                                    if (playback.isOnline()) {
                                        AppState.playRequested = true;
                                        sectionName = "trend";
                                        if (!AppState.queueSource.equals(sectionName)) {
                                            AppState.playQueue.clear();
                                            AppState.playQueue.addAll(trendingSongs);
                                            AppState.queueSource = sectionName;
                                            AppState.queueChanged = true;
                                        }
                                        AppState.queuePosition = pos;
                                        // The R.string.songs category matches the first branch of
                                        // the listener given to SearchHelper in onCreateView,
                                        // which starts PlayerService with action.ACTION_PLAY.
                                        playback.openCategory(pos, getString(R.string.songs));
                                    }else{
                                        Toast.makeText(getActivity(),getResources().getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            songList.setAdapter(trendingAdapter);
                            recentAdapter = new SongsAdapter(getActivity(), recentSongs, new SongClickListener() {
                                @Override
                                public void onClearSelection() {

                                }

                                @Override
                                public void onSongClick(int pos) {
                                    if (playback.isOnline()) {
                                        sectionName = "recent";
                                        AppState.playRequested = true;
                                        if (!AppState.queueSource.equals(sectionName)) {
                                            AppState.playQueue.clear();
                                            AppState.playQueue.addAll(recentSongs);
                                            AppState.queueSource = sectionName;
                                            AppState.queueChanged = true;
                                        }
                                        AppState.queuePosition = pos;
                                        playback.openCategory(pos, getString(R.string.recent));
                                    }else{
                                        Toast.makeText(getActivity(),getResources().getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            recentList.setAdapter(recentAdapter);
                            albumAdapter = new AlbumsAdapter(albums);
                            albumList.setAdapter(albumAdapter);
                            // The content layout is made visible only on success. The message set
                            // on the next line is not put into the empty view here.
                            homeLayout.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            // On failure the server error text goes into tv_empty_msg inside the
                            // empty container, which holds the retry button added in onCreateView.
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The progress bar is hidden for both outcomes, but only while the
                        // fragment is still attached.
                        progressBar.setVisibility(View.GONE);
                    }
                    // Both ad containers are filled whether or not the load succeeded, and even
                    // when the fragment is detached.
                    playback.showAd(adContainer);
                    playback.showAd(adContainer2);
                }
            }, playback.buildSearchRequest("home",0,"","","","","","","","","","","","","",AppState.deviceInfo.getId(),"",null)).execute();
        else {
            getString(R.string.err_internet_not_conn);
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(R.string.err_internet_not_conn);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuSearch = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuSearch, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Connects the SearchView to queryListener, so a submitted query opens SearchFragment.
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call onCreateOptionsMenu would not run, and the search field would never
        // appear.
        setHasOptionsMenu(true);
        playback = new SearchHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int pos, String cat) {
                Intent catIntent;
                if (cat.equals(getString(R.string.songs))) {
                    catIntent = new Intent(getActivity(), PlayerService.class);
                    catIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(catIntent);
                } else if (cat.equals(getString(R.string.recent))) {
                    catIntent = new Intent(getActivity(), PlayerService.class);
                    catIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(catIntent);
                } else if (cat.equals(getString(R.string.artist))) {
                    catIntent = new Intent(getActivity(), SongByCatActivity.class);
                    catIntent.putExtra("type", getString(R.string.artist));
                    catIntent.putExtra("id", artists.get(pos).getId());
                    catIntent.putExtra("name", artists.get(pos).getName());
                    startActivity(catIntent);
                } else if (cat.equals(getString(R.string.albums))) {
                    catIntent = new Intent(getActivity(), SongByCatActivity.class);
                    catIntent.putExtra("type", getString(R.string.albums));
                    catIntent.putExtra("id", albums.get(pos).getId());
                    catIntent.putExtra("name", albums.get(pos).getName());
                    startActivity(catIntent);
                } else if (cat.equals(getString(R.string.banner))) {
                    catIntent = new Intent(getActivity(), SongByCatActivity.class);
                    catIntent.putExtra("type", getString(R.string.banner));
                    catIntent.putExtra("id", banners.get(pos).getId());
                    catIntent.putExtra("name", banners.get(pos).getName());
                    catIntent.putExtra("songs", banners.get(pos).getSongs());
                    startActivity(catIntent);
                }
            }
        });

        // Supplies the recent songs that are read during each successful load.
        songStore = new DownloadStore(getActivity());

        adContainer = view.findViewById(R.id.ll_adView);
        adContainer2 = view.findViewById(R.id.ll_adView2);
        // The load callback appends to these same list instances, which the adapters then wrap.
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_home);
        emptyContainer = view.findViewById(R.id.fl_empty);

        // The no-connection layout is inflated once and added inside emptyContainer. Both the
        // offline message and the server-error message are written into it.
        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflator.inflate(
                R.layout.layout_err_internet, null);
        emptyContainer.addView(rootView);

        (rootView.findViewById(R.id.btn_empty_try)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry simply reruns the whole load, including the online check and the onStart
                // visibility reset.
                loadHomeData();
            }
        });

        bannerPager = view.findViewById(R.id.viewPager_home);
        bannerPager.a0();
        bannerPager.b0();

        // All four lists scroll horizontally. setHasFixedSize assumes that adapter changes never
        // resize the RecyclerView itself.
        artistList = view.findViewById(R.id.rv_home_artist);
        RecyclerView.LayoutManager artLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistList.setLayoutManager(artLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumList = view.findViewById(R.id.rv_home_albums);
        RecyclerView.LayoutManager albLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumList.setLayoutManager(albLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = view.findViewById(R.id.rv_home_songs);
        RecyclerView.LayoutManager tracksLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songList.setLayoutManager(tracksLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        recentList = view.findViewById(R.id.rv_home_recent);
        RecyclerView.LayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        homeLayout = view.findViewById(R.id.ll_home);
        songSection = view.findViewById(R.id.ll_trending);
        artistSection = view.findViewById(R.id.ll_artist);
        albumSection = view.findViewById(R.id.ll_albums);
        recentSection = view.findViewById(R.id.ll_recent);

        artistAllText = view.findViewById(R.id.tv_home_artist_all);
        songsAllText = view.findViewById(R.id.tv_home_songs_all);
        albumsAllText = view.findViewById(R.id.tv_home_albums_all);
        recentAllText = view.findViewById(R.id.tv_home_recent_all);

        // Called here, after every view field has been assigned, because both the offline branch
        // and the callback use them.
        loadHomeData();

        // A tap on an artist goes through SearchHelper.openCategory with the artist category,
        // which reaches the listener branch that opens SongByCatActivity for that artist.
        artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                playback.openCategory(position, getString(R.string.artist));
            }
        }));

        // Album taps follow the same route, keyed by R.string.albums.
        albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                playback.openCategory(position, getString(R.string.albums));
            }
        }));

        // Each "all" link follows the same pattern. It creates the list fragment, hides the
        // fragment currently shown, adds the new one under a tag equal to its back-stack name and
        // sets the action-bar title. The cast requires the host activity to be MainActivity.
        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistFragment artFrag = new ArtistFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // the fragment at the back stack depth is the one currently shown
                Fragment startFrag = getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount());
                transaction.hide(startFrag);
                transaction.add(R.id.fragment, artFrag, getString(R.string.artist));
                transaction.addToBackStack(getString(R.string.artist));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumsFragment albumsFrag = new AlbumsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Fragment startFrag = getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount());
                transaction.hide(startFrag);
                transaction.add(R.id.fragment, albumsFrag, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        // The songs link uses R.string.latest for the tag, the back-stack name and the title.
        songsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongsFragment songsFrag = new SongsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Fragment startFrag = getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount());
                transaction.hide(startFrag);
                transaction.add(R.id.fragment, songsFrag, getString(R.string.latest));
                transaction.addToBackStack(getString(R.string.latest));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });

        // The recently played link uses R.string.recently_played for the tag, the back-stack name
        // and the title.
        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentlyPlayedFragment recentlyPlayedFragment = new RecentlyPlayedFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Fragment startFrag = getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount());
                transaction.hide(startFrag);
                transaction.add(R.id.fragment, recentlyPlayedFragment, getString(R.string.recently_played));
                transaction.addToBackStack(getString(R.string.recently_played));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recently_played));
            }
        });

        // The view is returned before the asynchronous load finishes, so the progress bar or error
        // view shows until the callback runs.
        return view;
    }
}
