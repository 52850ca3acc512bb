/*
 * Adds nothing to RecyclerItemTouchListener: its listener type extends OnItemClickCallback
 * unchanged, so either kind of listener behaves the same.
 */
package com.teldelix.utils;

import android.content.Context;

/**
 * RecyclerItemTouchListener under the name that some screens use.
 */
public class RecyclerItemClickListener extends RecyclerItemTouchListener {

    public interface OnItemClickListener extends OnItemClickCallback {
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}
