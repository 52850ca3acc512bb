/*
 * Extends the card list with an optional trailing loading row for paged grids. getItemCount adds
 * one row past the items while footer is set, getItemViewType marks that position as type 1,
 * onCreateViewHolder fills it with a bare ProgressBar, and onBindViewHolder skips it.
 * setNoMoreData drops the row and redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Category;

import java.util.List;

/**
 * Cards for a paged grid; with footer, a loading row follows them until setNoMoreData().
 */
public class AlbumsGridAdapter extends CardAdapter {
    /**
     * True while more pages may come; decides whether the extra row is counted.
     */
    private boolean footer;

    public AlbumsGridAdapter(Context context, List<? extends Category> items, boolean footer) {
        super(items);
        this.footer = footer;
    }

    public void setNoMoreData() {
        footer = false;
        notifyDataSetChanged();
    }

    public Category getItem(int position) {
        return items.get(position);
    }

    /**
     * Whether the row is the loading row, which spans the grid.
     */
    public boolean isHeader(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // Example: 12 items with footer give 13 rows, and the last one, at position 12, is the
        // loading row.
        return items.size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 rows get the inherited card; any other type gets a spinner that is never bound.
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeader(position)) {
            super.onBindViewHolder(holder, position);
        }
    }
}
