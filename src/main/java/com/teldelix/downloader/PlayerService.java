/*
 * Holds one static MediaPlayer for the whole process: each ACTION_PLAY releases the old one and
 * builds a new one for the entry of AppState.playQueue at AppState.queuePosition, and isPlaying
 * lets other code compare a song with that entry. Preparing runs asynchronously and the player
 * starts itself once it is ready.
 */
package com.teldelix.downloader;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import app.model.Album;
import app.model.Song;

import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;
import com.teldelix.utils.EventBusManager;

import java.io.IOException;

/**
 * Plays the queue's current song (ACTION_PLAY): its file when it has one, else its url. It records
 * the song as recently played and posts it, as an Album, so the panel and the lists follow.
 * ACTION_STOP stops and releases the player.
 */
public class PlayerService extends Service {
    public static final String ACTION_PLAY = "action.ACTION_PLAY", ACTION_STOP = "action.ACTION_STOP";
    /**
     * Static, so other code can test it through isPlaying; null when nothing is loaded.
     */
    public static MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action and matches neither branch.
        String action = intent == null ? "" : intent.getAction();
        // A position at or past the queue's end plays nothing.
        if (ACTION_PLAY.equals(action) && AppState.queuePosition < AppState.playQueue.size()) {
            play(AppState.playQueue.get(AppState.queuePosition));
        } else if (ACTION_STOP.equals(action)) {
            release();
            stopSelf();
        }
        // If the system kills the service, it is not recreated until another start arrives.
        return START_NOT_STICKY;
    }

    private void play(Song song) {
        // Releasing first means only one MediaPlayer holds audio resources at a time.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(song.getLocalPath() != null ? song.getLocalPath() : song.getUrl());
            // prepareAsync returns at once; playback begins only when this listener fires.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("PlayerService", "cannot play " + song.getTitle(), e);
        }
        new DownloadStore(this).addSong(DownloadStore.RECENT, song);
        // Sticky, so a subscriber that registers later still receives this song at once.
        EventBusManager.getInstance().postSticky(new Album(song.getId(), song.getTitle()));
    }

    private static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Whether the song is the one the player holds.
     */
    public static boolean isPlaying(Song song) {
        // Also false when the queue has been shortened below queuePosition, so get is never called
        // out of range.
        return player != null && AppState.queuePosition < AppState.playQueue.size()
                && AppState.playQueue.get(AppState.queuePosition).equals(song);
    }
}
