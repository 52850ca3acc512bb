/*
 * Shows songs through SongsAdapter over the shared items list. request defaults to null, so
 * subclasses that don't override it load from the device through localItems, while those that do
 * page from the server and parse the reply's songs. The fragment is on the event bus only between
 * onStart and onStop, where it redraws the playing mark.
 */
package app.search;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongsAdapter;
import app.core.tasks.ServerTask;
import app.listener.SongClickListener;
import app.model.Album;
import app.model.Song;

import com.teldelix.downloader.R;
import com.teldelix.utils.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of songs. A tap plays the list from that song; the playing song stays marked.
 */
public abstract class SongListFragment extends ItemListFragment<Song> {
    /**
     * Kept so the event handler can redraw the rows.
     */
    private SongsAdapter adapter;

    @Override
    protected String request(int page) {
        return null;
    }

    @Override
    protected ArrayList<Song> parse(JSONObject reply) {
        return ServerTask.songs(reply);
    }

    @Override
    protected int emptyMessage() {
        return R.string.err_no_songs_found;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new SongsAdapter(getActivity(), items, new SongClickListener() {
            @Override
            public void onSongClick(int position) {
                onItemClick(position);
            }

            @Override
            public void onClearSelection() {
            }
        });
        return adapter;
    }

    /**
     * A finger's tap comes here from the list's touch listener, which takes it from the row.
     */
    @Override
    protected void onItemClick(int position) {
        // The class's simple name goes to play as the source of the list.
        helper.play(items, position, getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Sticky, so an event posted before onStart is still delivered on registering and the rows
     * redraw at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongPlayed(Album song) {
        adapter.notifyDataSetChanged();
    }
}
