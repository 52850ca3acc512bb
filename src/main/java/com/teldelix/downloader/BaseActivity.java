/*
 * Builds the main window and keeps it in step with playback: onCreate wires the drawer, toolbar
 * and player panel, and while the window is started it subscribes to the bus for the song the
 * player posts. Its playSong and loadOfflineContent edit AppState's shared queue, which
 * PlayerService reads on ACTION_PLAY. Its StartupLoader fills the panel from recent songs, and
 * setupOfflineMode trims the drawer when the server cannot be used.
 */
package com.teldelix.downloader;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.model.Album;
import app.model.Song;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;
import com.teldelix.utils.EventBusManager;
import com.teldelix.utils.StartupLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main window: the drawer with the navigation menu, the toolbar as the action bar, the content
 * frame, and the player panel with the current song's title and a play button.
 */
public class BaseActivity extends AppCompatActivity {
    public NavigationView navigationView;
    /**
     * Created at the end of onCreate; its loads call playSong, so songTitle must already be found.
     */
    public StartupLoader startupLoader;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * The dialog shown last by this window's helper, or null.
     */
    public Dialog dialog;
    private Toolbar toolbar;
    private TextView songTitle;

    static {
        // MainActivity.replaceFragment hides the screen at the back stack's depth before its pops
        // run; the new state manager fails on hiding a fragment that those pops removed.
        FragmentManager.enableNewStateManager(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the action bar before the toggle is built, so the toggle can draw
        // its drawer icon in it.
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        // syncState sets the icon to match the drawer as it is now, which is closed on a fresh
        // start.
        toggle.syncState();
        navigationView = findViewById(R.id.navigationView);
        slidingPanel = findViewById(R.id.slidingPanel);
        songTitle = findViewById(R.id.tv_player_title);
        // The button only asks PlayerService to play the queue's current song; with an empty queue
        // or a position past its end the service does nothing.
        findViewById(R.id.btn_player_play).setOnClickListener(v ->
                startService(new Intent(this, PlayerService.class).setAction(PlayerService.ACTION_PLAY)));
        // DeviceInfo turns a null ANDROID_ID into "", so requests always carry a device id string.
        AppState.deviceInfo = new AppState.DeviceInfo(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        startupLoader = new StartupLoader(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With sticky delivery, registering hands over the last song the player posted at once, so
        // a window that comes back shows the current title.
        EventBusManager.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered while stopped, so posts never reach a hidden window's views.
        EventBusManager.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * The player posts each song it starts, as an Album named after the song.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongPlayed(Album song) {
        songTitle.setText(song.getName());
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the drawer items that need the server.
     */
    public void setupOfflineMode() {
        Menu menu = navigationView.getMenu();
        for (int id : new int[]{R.id.nav_artist, R.id.nav_albums, R.id.nav_allsongs, R.id.nav_playlist, R.id.nav_suggest}) {
            // Each of these ids must be in the drawer menu: findItem returns null for a missing
            // one and setVisible would then throw.
            menu.findItem(id).setVisible(false);
        }
    }

    /**
     * Adds the downloaded songs to the queue.
     */
    public void loadOfflineContent() {
        // Songs already in the queue are skipped, so a second call adds nothing; queueSource and
        // queuePosition stay as they were.
        for (Song song : new DownloadStore(this).getDownloadedSongs()) {
            if (!AppState.playQueue.contains(song)) {
                AppState.playQueue.add(song);
            }
        }
    }

    /**
     * Shows the song in the panel and makes it the queue's current one, without playing it. A song
     * that is not in the queue joins it, and the queue is then marked as coming from source.
     */
    public void playSong(Song song, String source) {
        songTitle.setText(song.getTitle());
        // Example: with a queue of [A, B], playSong(C, "recent") gives [A, B, C], source "recent"
        // and position 2; playSong(B, "x") leaves the source as it was and sets position 1.
        if (!AppState.playQueue.contains(song)) {
            AppState.playQueue.add(song);
            AppState.queueSource = source;
        }
        AppState.queuePosition = AppState.playQueue.indexOf(song);
    }
}
