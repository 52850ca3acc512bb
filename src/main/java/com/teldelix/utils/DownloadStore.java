/*
 * Order within a list is the row id: addSong deletes and reinserts a song, and reads sort by _id,
 * so a list reads oldest-first or newest-first.
 */
package com.teldelix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Song;

import java.util.ArrayList;

/**
 * The app's own lists of songs on the device, one table with a column that names the list:
 * downloaded songs, recently played ones, favourites and my playlist. Each read and write closes
 * the connection it opened, as the screens and the player make a store for each use.
 */
public class DownloadStore extends SQLiteOpenHelper {
    public static final String DOWNLOADS = "download", RECENT = "recent", FAVOURITES = "favourite", MY_PLAYLIST = "my_playlist";
    /**
     * The order matches the Song constructor's arguments, which getSongs passes by index.
     */
    private static final String[] COLUMNS = {"song_id", "title", "artist", "url", "file_key"};

    public DownloadStore(Context context) {
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing makes list and song_id unique; addSong's delete is what keeps one row per song
        // in a list. AUTOINCREMENT never reuses a deleted _id, so a re-added song always sorts
        // last.
        db.execSQL("CREATE TABLE songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, list TEXT NOT NULL, song_id TEXT NOT NULL, title TEXT, artist TEXT, url TEXT, file_key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Song> getDownloadedSongs() {
        // Oldest download first.
        return getSongs(DOWNLOADS, "_id", null);
    }

    /**
     * limit is SQL's LIMIT as text, or null for all.
     */
    public ArrayList<Song> getRecentSongs(boolean newestFirst, String limit) {
        // Example: getRecentSongs(true, "1") yields only the latest-played song.
        return getSongs(RECENT, newestFirst ? "_id DESC" : "_id", limit);
    }

    public ArrayList<Song> getSongs(String list, String order, String limit) {
        ArrayList<Song> songs = new ArrayList<>();
        // try-with-resources closes the cursor, and finally closes the database even if the query
        // throws.
        try (Cursor cursor = getReadableDatabase().query("songs", COLUMNS, "list = ?", new String[]{list}, null, null, order, limit)) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            close();
        }
        return songs;
    }

    /**
     * Puts the song at the end of the list, taking it out of the place it had there.
     */
    public void addSong(String list, Song song) {
        SQLiteDatabase db = getWritableDatabase();
        // Example: with recent holding A as _id 1 and B as _id 2, addSong(RECENT, A) deletes row 1
        // and inserts A as 3, so newest-first reads A, B.
        db.delete("songs", "list = ? AND song_id = ?", new String[]{list, song.getId()});
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("song_id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("file_key", song.getFileKey());
        db.insert("songs", null, values);
        close();
    }
}
