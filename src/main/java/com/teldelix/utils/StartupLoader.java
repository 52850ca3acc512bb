/*
 * Reads the recent list from a DownloadStore and hands its newest qualifying song to
 * BaseActivity.playSong with RECENT as source, which fills the panel and the queue.
 */
package com.teldelix.utils;

import app.model.Song;

import com.teldelix.downloader.BaseActivity;

import java.util.ArrayList;

/**
 * Puts the last played song into the player panel at start, without playing it. Offline, only a
 * downloaded one counts.
 */
public class StartupLoader {
    private final BaseActivity activity;
    private final DownloadStore store;

    public StartupLoader(BaseActivity activity) {
        this.activity = activity;
        store = new DownloadStore(activity);
    }

    public void loadOnline() {
        // Limit "1" with newest first fetches only the last played song.
        show(store.getRecentSongs(true, "1"));
    }

    public void loadOffline() {
        ArrayList<Song> recent = store.getRecentSongs(true, null);
        // retainAll keeps the recent songs equal to a downloaded one, still newest first.
        recent.retainAll(store.getDownloadedSongs());
        show(recent);
    }

    private void show(ArrayList<Song> songs) {
        if (!songs.isEmpty()) {
            // An empty list leaves the panel as it was.
            activity.playSong(songs.get(0), DownloadStore.RECENT);
        }
    }
}
