/*
 * Keeps two lists: all, which is the caller's list, and songs, a copy that SongsAdapter shows and
 * the filter rewrites. Taps go through the overridden onSongClick, which maps the shown row back
 * to its index in all, so SongsAdapter's own listener is never reached.
 */
package app.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import app.interfaces.SongClickListener;
import app.model.Song;

import java.util.ArrayList;

/**
 * SongsAdapter's rows over a list that getFilter() narrows by title. onItemClick gets the song's
 * position in the list that was given.
 */
public class DownloadAdapter extends SongsAdapter implements Filterable {
    private final ArrayList<Song> all;
    private final SongClickListener clickListener;

    /**
     * source names the list the songs come from; the rows look the same for every source.
     */
    public DownloadAdapter(Context context, ArrayList<Song> songs, SongClickListener listener, String source) {
        super(context, new ArrayList<>(songs), null);
        all = songs;
        clickListener = listener;
    }

    @Override
    protected void onSongClick(int position) {
        // indexOf matches by song id. Example: with all = [a, b, c] filtered to [b], tapping row 0
        // reports 1.
        clickListener.onItemClick(all.indexOf(songs.get(position)));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                ArrayList<Song> found = new ArrayList<>();
                for (Song song : all) {
                    // An empty query matches every title, which brings back the full list.
                    if (song.getTitle().toLowerCase().contains(text.toString().toLowerCase())) {
                        found.add(song);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // This runs on the main thread and replaces the shown list in place, where the
                // adapter reads it.
                songs.clear();
                songs.addAll((ArrayList<Song>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
