/*
 * Hosts one CategorySongs fragment whose items come either from the intent's songs extra or, when
 * that is absent, from paged song_by_cat requests for the category in the type and id extras.
 */
package com.teldelix.downloader;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.model.Song;
import app.search.SongListFragment;

import java.util.ArrayList;

/**
 * The songs of an artist or an album from the server, or the songs handed in for a banner or a
 * playlist. Extras: type, id, name (the title) and, for a banner or playlist, songs.
 */
public class SongByCatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CategorySongs()).commit();
        }
    }

    public static class CategorySongs extends SongListFragment {

        @Override
        protected String request(int page) {
            // When songs were handed in, no server request is built for any page.
            if (localItems() != null) {
                return null;
            }
            Intent intent = getActivity().getIntent();
            // Any type other than the artist label is sent as "album"; the type extra must be
            // present whenever songs is absent, or equals throws.
            String type = intent.getStringExtra("type").equals(getString(R.string.artist)) ? "artist" : "album";
            return serverRequest("song_by_cat", page, intent.getStringExtra("id"), type, "", "");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected ArrayList<Song> localItems() {
            // Null when the intent has no songs extra; the cast is unchecked, so the extra must
            // hold an ArrayList of Song.
            return (ArrayList<Song>) getActivity().getIntent().getSerializableExtra("songs");
        }
    }
}
