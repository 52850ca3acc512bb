/*
 * Drives every list screen through load(). request(page) decides the source, a ServerTask fetches
 * server pages, parse turns each reply into items, and show() redraws the adapter and swaps
 * between the list and the error layout. Items are shared by reference with the adapter, so addAll
 * plus notifyDataSetChanged is enough. The loading and reachedEnd flags gate load(), so the first
 * call, scroll events and the retry button never start overlapping requests.
 */
package app.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.tasks.ServerTask;
import app.model.Category;
import app.model.Song;

import com.teldelix.downloader.R;
import com.teldelix.downloader.SongByCatActivity;
import com.teldelix.utils.AppState;
import com.teldelix.utils.EndlessScrollListener;
import com.teldelix.utils.RecyclerItemTouchListener;
import com.teldelix.utils.SearchHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list screen. Its items come from the server a page at a time, as the list is scrolled to its
 * end, or from the device at once. An empty page ends paging. While the list is empty, the error
 * layout says why and its button loads again. The fragment's tag is its title.
 */
public abstract class ItemListFragment<T> extends Fragment {
    /**
     * Filled only by load; subclasses pass it to their adapter and read it in onItemClick.
     */
    protected final ArrayList<T> items = new ArrayList<>();
    protected SearchHelper helper;
    private RecyclerView list;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * The next server page to ask for; it advances only after a reply with status "1".
     */
    private int page = 1;
    /**
     * loading blocks a second request while one is out. reachedEnd stops paging after an empty
     * page or a device load, until the retry button clears it.
     */
    private boolean loading, reachedEnd;

    /**
     * The request for a page of items, or null when the items come from the device.
     */
    protected abstract String request(int page);

    protected abstract ArrayList<T> parse(JSONObject reply);

    protected ArrayList<T> localItems() {
        return new ArrayList<>();
    }

    protected abstract RecyclerView.Adapter<?> createAdapter();

    /**
     * The message shown when there are no items.
     */
    protected abstract int emptyMessage();

    protected void onItemClick(int position) {
    }

    protected int columns() {
        return 1;
    }

    /**
     * Fills the six leading request fields, leaves the rest empty, and always adds this device's
     * id last.
     */
    protected String serverRequest(String method, int page, String categoryId, String categoryType, String text, String type) {
        return helper.buildSearchRequest(method, page, categoryId, categoryType, text, type, "", "", "", "", "", "", "", "", "", AppState.deviceInfo.getId());
    }

    /**
     * Opens the songs of an artist, album, banner or playlist; songs is null where the server has
     * them.
     */
    protected void openSongs(int type, Category item, ArrayList<Song> songs) {
        startActivity(new Intent(getActivity(), SongByCatActivity.class).putExtra("type", getString(type))
                .putExtra("id", item.getId()).putExtra("name", item.getName()).putExtra("songs", songs));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Created before load(), which needs it for isOnline and serverRequest.
        helper = new SearchHelper(getActivity());
        if (getTag() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTag());
        }
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        list = view.findViewById(R.id.rv_song_by_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns());
        list.setLayoutManager(layoutManager);
        list.setAdapter(createAdapter());
        // Every tap goes to onItemClick with the position the touch listener reports.
        list.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), (child, position) -> onItemClick(position)));
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                load();
            }
        });
        load();
        return view;
    }

    private void load() {
        if (loading || reachedEnd) {
            return;
        }
        String request = request(page);
        // Device items are loaded at once and marked as the end, so scrolling never reloads them.
        if (request == null) {
            reachedEnd = true;
            items.addAll(localItems());
            show(emptyMessage());
        } else if (!helper.isOnline()) {
            // No flags change here, so a later scroll or the retry button tries the same page
            // again.
            show(R.string.err_internet_not_conn);
        } else {
            loading = true;
            new ServerTask(request) {
                @Override
                protected void onPreExecute() {
                    // The spinner shows only while the list is empty, so later pages load under
                    // the visible list.
                    progressBar.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                protected void onPostExecute(JSONObject reply) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    // The fragment is detached: loading is already cleared, but no views are
                    // touched.
                    if (getActivity() == null) {
                        return;
                    }
                    if (!reply.optString("status").equals("1")) {
                        // page is not advanced, so the next attempt asks for the same page. If
                        // earlier pages are on screen, the list stays visible and the message is
                        // not seen.
                        show(R.string.err_server);
                        return;
                    }
                    ArrayList<T> found = parse(reply);
                    // Example: pages 1 and 2 bring 20 items each and page 3 brings none.
                    // reachedEnd turns true, page becomes 4, and no more requests go out.
                    reachedEnd = found.isEmpty();
                    page++;
                    items.addAll(found);
                    show(emptyMessage());
                }
            }.execute();
        }
    }

    /**
     * Shows the list, or, while it is empty, the error layout with the message.
     */
    private void show(int message) {
        // Called on every load path, so the adapter sees the new items before visibility is
        // decided.
        list.getAdapter().notifyDataSetChanged();
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.removeAllViews();
        if (items.isEmpty()) {
            View error = LayoutInflater.from(getActivity()).inflate(R.layout.layout_err_internet, emptyView, false);
            ((TextView) error.findViewById(R.id.tv_empty_msg)).setText(message);
            error.findViewById(R.id.btn_empty_try).setOnClickListener(v -> {
                // Reopens paging so load runs even after an empty page or a device load.
                reachedEnd = false;
                load();
            });
            emptyView.addView(error);
        }
    }
}
