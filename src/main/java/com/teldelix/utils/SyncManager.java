/*
 * sync runs synchronously: a new SearchHelper reloads the server address, restoreLogin sets
 * AppState.isLoggedIn and also updates the drawer when the context is a BaseActivity, and
 * onComplete is then called on the same thread.
 */
package com.teldelix.utils;

import android.content.Context;

import app.core.listeners.SyncListener;

/**
 * Restores the sign-in kept on the device into AppState, then tells its listener.
 */
public class SyncManager {
    private final Context context;
    private final SyncListener listener;

    public SyncManager(Context context, SyncListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void sync() {
        new SearchHelper(context).restoreLogin();
        listener.onComplete();
    }
}
