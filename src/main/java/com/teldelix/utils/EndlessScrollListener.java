/*
 * A scroll listener for a RecyclerView laid out by a LinearLayoutManager: on each scroll event it
 * counts the rows, advances page when the count has grown since the last event, and fires
 * onLoadMore when the last visible row is within four of the end.
 */
package com.teldelix.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore while the last rows of the list are on screen, with the page that would come
 * next by the times the list grew. The screens keep their own page and guard against a second
 * load.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 4;
    private final LinearLayoutManager layoutManager;
    private int page = 1, previousTotal;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // Example: at 20 rows the first scroll raises page from 1 to 2, and with the last visible
        // row at 16 (16 + 4 >= 20) onLoadMore(2, 20) fires; once the list grows to 40, page
        // becomes 3.
        if (total > previousTotal) {
            previousTotal = total;
            page++;
        }
        // An empty list never asks for more.
        if (total > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            onLoadMore(page, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
