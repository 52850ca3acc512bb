/*
 * Lists downloaded songs by matching files in the app's temp folder on external storage against
 * DownloadStore records by file key. LoadDownloadsTask does the scan off the main thread between
 * clearing the list and building the adapter, and the search box filters that adapter. A tap loads
 * the downloads into the shared AppState play queue and starts PlayerService. The fragment is
 * registered on the event bus only between onStart and onStop, so sticky Album events then refresh
 * the list.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;
import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;
import com.teldelix.utils.EventBusManager;
import com.teldelix.utils.SearchHelper;

import app.adapter.DownloadAdapter;
import app.interfaces.CategoryClickListener;
import app.interfaces.SongClickListener;
import app.model.Album;
import app.model.Song;

import androidx.core.view.MenuItemCompat;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private ArrayList<Song> downloads;
    private DownloadStore downloadStore;

    private SearchHelper player;
    /**
     * listName tags the shared play queue, so taps can tell whether AppState.playQueue already
     * holds this list.
     */
    private String errorMessage = "", listName = "download";
    private SearchView searchView;

    /**
     * Filtering runs only while the search view is expanded and an adapter exists, and returning
     * true marks the change as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    /**
     * onPreExecute empties the list and shows the spinner on the main thread, doInBackground fills
     * downloads, and onPostExecute builds the adapter only if the fragment is still attached.
     */
    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            downloads.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            loadDownloadedFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (getActivity() != null) {

                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each file is matched to the first stored song whose file key occurs in its name, for example
     * a file named abc123.mp3 for key abc123, and that song gets the file's path. The break keeps
     * one file from matching several songs, and files with no match are skipped. A missing folder
     * gives a null listing and so an empty list, while an exception keeps whatever was added
     * before it.
     */
    private void loadDownloadedFiles() {

        try {

            ArrayList<Song> myDownloads = downloadStore.getDownloadedSongs();
            File dirFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp");

            File[] downloadedFiles = dirFiles.listFiles();

            if (downloadedFiles != null) {

                for (File file : downloadedFiles) {

                    for (int i = 0; i < myDownloads.size(); i++) {

                        if (new File(file.getAbsolutePath()).getName().contains(myDownloads.get(i).getFileKey())) {

                            Song filteredSong = myDownloads.get(i);
                            filteredSong.setLocalPath(file.getAbsolutePath());
                            downloads.add(filteredSong);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {

        adapter = new DownloadAdapter(getActivity(), downloads, new SongClickListener() {
            @Override
            public void onItemClick(int position) {

                // A tap always turns shuffle off.
                AppState.shuffleOn = false;

                // The queue is rebuilt and flagged as changed only when it came from another list;
                // tapping within the same list just moves the position.
                if (!AppState.queueSource.equals(listName)) {

                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(downloads);
                    AppState.queueSource = listName;
                    AppState.queueChanged = true;
                }

                AppState.queuePosition = position;
                // openCategory leads to the listener set in onCreateView, which sends
                // action.ACTION_PLAY to PlayerService.
                player.openCategory(position, "");
            }

            @Override
            public void onClear() {

            }

        }, "downloads");

        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onStop() {

        // Unregistering before super.onStop matches the registration in onStart.
        EventBusManager.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * A non-empty list shows the recycler. Otherwise the no-data layout shows errorMessage with
     * its retry button hidden.
     */
    public void updateEmptyView() {

        if (downloads.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rootView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView errorMsg = (TextView) rootView.findViewById(R.id.tv_empty_msg);
            errorMsg.setText(errorMessage);
            rootView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(rootView);
        }
    }

    /**
     * The event is sticky, so one posted while the fragment was stopped is still delivered on
     * registering. It is removed after the refresh so the next onStart does not deliver it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album objectEvent) {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        EventBusManager.getInstance().removeStickyEvent(objectEvent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The search view is kept in a field because the query listener checks whether it is
        // iconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        downloadStore = new DownloadStore(getActivity());

        player = new SearchHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String type) {

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        // This is set before the load starts, so an empty result has text to show.
        errorMessage = getString(R.string.err_no_songs_found);
        downloads = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The scan starts every time the view is created, which rebuilds the list from disk.
        new LoadDownloadsTask().execute();

        setHasOptionsMenu(true);

        return view;
    }
}
