/*
 * Lists the audio files at the top of the public Music folder as songs for SongListFragment, which
 * shows and plays them; the activity only hosts that fragment as its whole content.
 */
package com.teldelix.downloader;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import app.model.Song;
import app.search.SongListFragment;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The audio files in the device's Music folder. A tap plays one.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.music_library);
        // After a recreation the fragment manager restores the fragment itself, so adding one only
        // on a first start avoids two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MusicFiles()).commit();
        }
    }

    public static class MusicFiles extends SongListFragment {

        @Override
        protected ArrayList<Song> localItems() {
            ArrayList<Song> songs = new ArrayList<>();
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
            // listFiles returns null when the folder is missing or unreadable; the list is then
            // empty.
            if (files != null) {
                // Files sort by their path names, so the list is in name order.
                Arrays.sort(files);
                for (File file : files) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    // The type is guessed from the name's extension alone; folders and files with
                    // an unknown extension are left out.
                    if (file.isFile() && type != null && type.startsWith("audio/")) {
                        // The path serves as the id, the name as title and file key, the artist is
                        // empty, and the url is a file: URI.
                        Song song = new Song(file.getAbsolutePath(), file.getName(), "", file.toURI().toString(), file.getName());
                        // PlayerService uses the local path when it is set, ahead of the url.
                        song.setLocalPath(file.getAbsolutePath());
                        songs.add(song);
                    }
                }
            }
            return songs;
        }
    }
}
