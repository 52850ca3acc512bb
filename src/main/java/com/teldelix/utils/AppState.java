/*
 * Static fields live as long as the process, so every screen, SearchHelper and PlayerService read
 * and write the same values, and only code that assigns them changes them.
 */
package com.teldelix.utils;

import app.model.Song;

import java.util.ArrayList;

/**
 * What the screens and the player share while the app runs.
 */
public class AppState {
    /**
     * The last search text, with its spaces written as "%20".
     */
    public static String searchQuery = "";
    /**
     * Until BaseActivity replaces it, the device id is "".
     */
    public static DeviceInfo deviceInfo = new DeviceInfo(null);
    /**
     * The address that the requests go to, read from the setting by each SearchHelper.
     */
    public static String serverUrl = "";
    public static boolean isMainRunning, isLoggedIn, shuffleOn, playRequested;

    /**
     * The songs the player plays, the current one's index, the list they were taken from, and
     * whether that list was replaced since the player last started.
     */
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static int queuePosition;
    public static String queueSource = "";
    public static boolean queueChanged;

    public static class DeviceInfo {
        private final String id;

        public DeviceInfo(String id) {
            // A null id is kept as "", so getId never returns null.
            this.id = id == null ? "" : id;
        }

        public String getId() {
            return id;
        }
    }
}
