/*
 * Runs the app's main screen: a navigation drawer whose items either swap fragments into the
 * fragment container or start other activities, and whose login item flips between login and
 * logout. On creation it inflates the content layout, wires the drawer, and builds a sync manager.
 * When online it verifies the account remotely and then syncs and loads online content; when
 * offline it syncs and loads offline content at once; either way the dashboard is shown. Opening
 * Downloads needs storage permission, and a grant arriving in onRequestPermissionsResult under
 * request code 1 opens it.
 */
package com.teldelix.downloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;

import app.core.tasks.RemoteRequestTask;
import app.core.listeners.RemoteResultListener;
import app.core.listeners.SyncListener;

import app.search.AlbumsFragment;
import app.search.AllSongsFragment;
import app.search.ArtistFragment;
import app.search.DashboardFragment;
import app.search.DownloadsFragment;
import app.search.FavouriteFragment;
import app.search.MyPlaylistFragment;
import app.search.PlaylistFragment;

import com.google.android.material.navigation.NavigationView;
import com.teldelix.utils.AppState;
import com.teldelix.utils.SearchHelper;
import com.teldelix.utils.SyncManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

/**
 * Acts as the drawer's item listener, so every drawer tap comes through onNavigationItemSelected.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Handles the login click, the online check and the message and error dialogs used by this
     * activity.
     */
    SearchHelper userSession;

    /**
     * Looked up from the drawer menu in onCreate and null before that, which is why
     * updateMenuItems tests for null.
     */
    MenuItem loginMenuItem, profileMenuItem;

    /**
     * Assigned in onCreate before showDashboard runs, since every replaceFragment call is passed
     * this manager.
     */
    FragmentManager fragmentManager;

    SyncManager syncManager;

    /**
     * Returns true only when write-storage permission is already granted. Otherwise it returns
     * false, and on API 23 or higher it first asks for storage and phone-state permission with
     * request code 1. Below 23 it returns false without asking.
     */
    @Override
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 1);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that layout inflation in this activity goes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Fragment items go through replaceFragment, other screens are started as activities, and
        // the login item is handed to userSession. Unknown ids only close the drawer.
        switch (id) {
            case R.id.nav_home:
                replaceFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_artist:
                replaceFragment(new ArtistFragment(), getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_albums:
                replaceFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_allsongs:
                replaceFragment(new AllSongsFragment(), getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_playlist:
                replaceFragment(new PlaylistFragment(), getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                replaceFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_favourite:
                replaceFragment(new FavouriteFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Without permission nothing opens here; Downloads is opened later from
                // onRequestPermissionsResult once the user grants it.
                if (checkStoragePermission()) {
                    replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                }
                break;
            case R.id.nav_music_library:
                Intent musicLibrary = new Intent(this, OfflineMusicActivity.class);
                startActivity(musicLibrary);
                break;
            case R.id.nav_profile:
                Intent profile = new Intent(this, ProfileActivity.class);
                startActivity(profile);
                break;
            case R.id.nav_suggest:
                Intent suggestion = new Intent(this, SuggestionActivity.class);
                startActivity(suggestion);
                break;
            case R.id.nav_settings:
                Intent setting = new Intent(this, SettingActivity.class);
                startActivity(setting);
                break;
            case R.id.nav_login:
                userSession.onLoginClick();
                break;
        }

        // The drawer closes after every item. Returning true marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Keeps the dashboard at the bottom of the container and at most one other screen stacked
     * above it. The tag doubles as the action bar title.
     */
    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        // popBackStack only queues a pop, so the count read on each pass stays the same and one
        // pop is queued per entry present at the start.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Open transition
        transaction.setTransition(4097);
        // A non-dashboard screen hides the fragment at the index equal to the back-stack count, is
        // added on top, and is recorded on the back stack so Back returns to it. For example, with
        // only the dashboard added the count is 0, so get(0), the dashboard, is hidden.
        if (!tag.equals(getString(R.string.dashboard))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment, tag);
            transaction.addToBackStack(tag);
        } else
            transaction.replace(R.id.fragment, fragment, tag);
        transaction.commit();

        getSupportActionBar().setTitle(tag);

        // An expanded sliding panel is collapsed so the newly chosen screen is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

    }

    /**
     * Back is handled in order: close the drawer, dismiss a showing dialog, collapse an expanded
     * panel, pop the back stack, and finally offer the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // Reads the tag of the fragment at the index equal to the back-stack count and
                // reuses it as the action bar title.
                String title = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                // Any of these four tags counts as the home screen, so the Home drawer item is
                // checked again.
                if (title.equals(getString(R.string.dashboard)) || title.equals(getString(R.string.home)) || title.equals(getString(R.string.categories)) || title.equals(getString(R.string.latest)))
                    navigationView.setCheckedItem(R.id.nav_home);
                getSupportActionBar().setTitle(title);
                // The superclass pops the back stack entry added in replaceFragment.
                super.onBackPressed();
            } else showExitDialog();
        }

    }

    /**
     * Offers three buttons: rate the app, exit by finishing this activity, or cancel, which only
     * dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        // On Lollipop and later the dialog uses the ThemeDialog style; older versions use the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainActivity.this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }

        builder.setTitle(getString(R.string.thank_you));
        builder.setMessage(getString(R.string.sure_exit_message));
        builder.setPositiveButton(getString(R.string.rate_us), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = getPackageName();
                // Tries a market link first and, if no app can handle it, opens the web store page
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // The toast is shown once either store intent has been started.
                Toast.makeText(MainActivity.this, "Thank you for your Rating", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }
        );
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FrameLayout view;
        super.onCreate(savedInstanceState);
        view = findViewById(R.id.content_frame);
        // Screen content is inflated into the content frame rather than set as the whole layout.
        getLayoutInflater().inflate(R.layout.content_main, view);
        Menu mainMenu = navigationView.getMenu();
        loginMenuItem = mainMenu.findItem(R.id.nav_login);
        profileMenuItem = mainMenu.findItem(R.id.nav_profile);
        mainMenu.findItem(R.id.nav_suggest);
        // Runs after both menu items are captured, so the login or logout state is shown from the
        // start.
        updateMenuItems();
        // Set while this activity exists and cleared again in onDestroy.
        AppState.isMainRunning = true;

        userSession = new SearchHelper(this);
        userSession.setupWindow(getWindow());
        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);
        // The completion callback is empty, so nothing here reacts when a sync finishes.
        syncManager = new SyncManager(this, new SyncListener() {
            @Override
            public void onComplete() {

            }
        });

        // Online startup waits on the remote check in verifyAccount. Offline startup syncs and
        // loads offline content at once.
        if (userSession.isOnline()) {
            verifyAccount();
        } else {
            syncManager.sync();
            startupLoader.loadOffline();
            setupOfflineMode();
            loadOfflineContent();
        }
        // The dashboard is shown right away, before the asynchronous account check has returned.
        showDashboard();

    }

    /**
     * Sends a remote request and acts on its result tag in onEnd. Only a tag other than "-1" or
     * "-2" leads to a sync and online loading; either failure tag shows a dialog and loads
     * nothing.
     */
    public void verifyAccount() {

        new RemoteRequestTask(MainActivity.this, new RemoteResultListener() {
            @Override
            public void onEnd(String responseData, String resultTag, String message) {
                // "-2" shows the returned message, "-1" means unauthorized access
                if (resultTag.equals("-1") || resultTag.equals("-2")) {
                    if (resultTag.equals("-2")) {
                        userSession.showMessageDialog(message);
                    } else {
                        userSession.showError(getString(R.string.error_unauth_access), message);
                    }
                } else {
                    syncManager.sync();
                    startupLoader.loadOnline();

                }
            }

            @Override
            public void onStart() {

            }
        }).execute();

    }

    private void showDashboard() {
        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    protected void onDestroy() {
        AppState.isMainRunning = false;
        // The player service is told to stop only if a player exists and is not playing, so music
        // that is playing keeps going after this activity is destroyed.
        if (PlayerService.player != null && !PlayerService.player.isPlaying()) {
            Intent i = new Intent(getApplicationContext(), PlayerService.class);
            i.setAction("action.ACTION_STOP");
            startService(i);
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // AppState.isLoggedIn may have changed while another screen was in front, so the drawer's
        // login item is refreshed on each resume.
        updateMenuItems();
        super.onResume();
    }

    private void updateMenuItems() {
        // Only loginMenuItem is tested, since both items are assigned together in onCreate.
        if (loginMenuItem != null) {
            if (AppState.isLoggedIn) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the storage request from checkStoragePermission, is handled. Only
        // the first result, write storage, decides the outcome; the phone-state result is not
        // read.
        if (requestCode == 1) {
            boolean granted = false;
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                granted = true;
                // A grant opens Downloads directly, finishing the drawer tap that asked for the
                // permission.
                replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
            }
            if (!granted) {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }

        }
        // Passed to the superclass for every request code, including 1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
