/*
 * Inflates an item_song row per song and binds its title and artist, coloring the row when
 * PlayerService reports that song as playing. The mark is computed at every bind, so a
 * notifyDataSetChanged after playback changes moves it. Row taps go to the overridable
 * onSongClick, which by default forwards them to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.SongClickListener;
import app.model.Song;

import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;

import java.util.ArrayList;

/**
 * Rows of title and artist, the playing song marked. A tap calls onSongClick(position).
 */
public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    protected final ArrayList<Song> songs;
    private final SongClickListener listener;

    public SongsAdapter(Context context, ArrayList<Song> songs, SongClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        // The position is read at tap time, not bind time, so it reflects rows added or removed
        // since binding.
        row.setOnClickListener(v -> onSongClick(holder.getAdapterPosition()));
        return holder;
    }

    protected void onSongClick(int position) {
        // A subclass that overrides onSongClick may pass a null listener, since this line is then
        // never called.
        listener.onSongClick(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Song song = songs.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_song_title)).setText(song.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.tv_song_artist)).setText(song.getArtist());
        holder.itemView.setBackgroundResource(PlayerService.isPlaying(song) ? R.color.playing : android.R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
