/*
 * Binds each Category's name into a card inflated from item_card. The list is held by reference,
 * so callers add to it and then call notifyDataSetChanged, and subclasses read items directly.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Category;

import com.teldelix.downloader.R;

import java.util.List;

/**
 * Cards with the names of artists, albums or playlists. Taps come through the list's touch
 * listener.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<? extends Category> items;

    public CardAdapter(List<? extends Category> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, since binding casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // There is no empty or loading row here: an empty list gives zero rows.
        return items.size();
    }
}
