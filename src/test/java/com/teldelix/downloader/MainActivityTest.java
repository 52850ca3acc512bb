/*
 * Drives MainActivity through Robolectric as a user would, with one screen behaviour per test.
 * Each test starts the activity with main(), which waits until either the home layout or the empty
 * layout shows. It then acts through the navigation menu, back presses and dialog buttons, and
 * checks the fragments, action bar title, toasts and started intents that result. Fragments are
 * found by the string of their title, so a screen's title resource also serves as its tag. State
 * written before main(), such as songs in DownloadStore, a device id or a missing network, decides
 * which path the activity takes at start.
 */
package com.teldelix.downloader;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import app.model.Song;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.teldelix.downloader.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context from Robolectric, used to seed the store, settings and connectivity
     * before main() and to resolve the expected strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Assumes a support action bar with a title set; a missing bar or a null title throws here
     * instead of failing an assertion.
     */
    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void startShowsTheDashboardWithHome() throws Exception {
        MainActivity activity = main();
        // The dashboard fragment is added while the home fragment is the visible one, and both are
        // found by the tag that equals their title string.
        assertNotNull(fragment(activity, R.string.dashboard));
        assertTrue(fragment(activity, R.string.home).isVisible());
        assertEquals("Home", title(activity));
        assertTrue(shown(activity, R.id.ll_home));
    }

    @Test
    public void accountCheckPassesANormalDeviceOnToLoading() throws Exception {
        // A song in the RECENT list is expected in the player bar after start, so its title
        // appears in tv_player_title once the account check has let start go on.
        new DownloadStore(app).addSong(DownloadStore.RECENT, new Song("s5", "Sea Salt", "Milo Strand", "u", "k"));
        MainActivity activity = main();
        // No dialog at all means the account check raised nothing for this device.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Sea Salt", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
    }

    @Test
    public void accountCheckShowsTheServersCodes() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The device id is changed in Settings.Secure before each start so that the account
        // replies differ between the two runs, and the dialog's message must be the text of the
        // reply.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "blocked-device");
        main();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This device is blocked", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(dialog.findViewById(androidx.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.error_unauth_access), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // A second start with another id shows that the message follows the reply and is not fixed
        // in the app; only the latest dialog is read, so the first one need not be dismissed.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "notice-device");
        main();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version of the app is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        MainActivity activity = main();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Each row holds the menu id, the tag of the fragment expected to be added and, last, the
        // expected bar title; the nav_home row has three entries because it adds the dashboard
        // fragment yet titles the bar with the home string.
        int[][] screens = {{R.id.nav_artist, R.string.artist}, {R.id.nav_albums, R.string.albums},
                {R.id.nav_allsongs, R.string.all_songs}, {R.id.nav_playlist, R.string.playlist},
                {R.id.nav_myplaylist, R.string.myplaylist}, {R.id.nav_favourite, R.string.favourite},
                {R.id.nav_home, R.string.dashboard, R.string.home}};
        for (int[] screen : screens) {
            // The drawer is opened without animation before each item so the test can check that
            // choosing the item closes it again.
            drawer.openDrawer(Gravity.START, false);
            activity.navigationView.getMenu().performIdentifierAction(screen[0], 0);
            // Closing the drawer animates; settle gives it enough looper time and scroll steps to
            // finish before isDrawerOpen is asked.
            settle(drawer);
            assertTrue(fragment(activity, screen[1]).isAdded());
            // screen[screen.length - 1] picks the title: index 1 in the two-entry rows and index 2
            // in the nav_home row.
            assertEquals(activity.getString(screen[screen.length - 1]), title(activity));
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
        // These items start other activities instead of swapping fragments, so the check is on the
        // class name of the next started intent.
        Object[][] activities = {{R.id.nav_music_library, OfflineMusicActivity.class}, {R.id.nav_suggest, SuggestionActivity.class},
                {R.id.nav_settings, SettingActivity.class}, {R.id.nav_profile, ProfileActivity.class}};
        for (Object[] screen : activities) {
            activity.navigationView.getMenu().performIdentifierAction((Integer) screen[0], 0);
            // nextActivity removes one intent from the recorded queue per call, so each item's
            // intent is checked in turn.
            assertEquals(((Class<?>) screen[1]).getName(), nextActivity().getComponent().getClassName());
        }
    }

    @Test
    public void downloadsOpenOnlyOnceStorageIsGranted() throws Exception {
        MainActivity activity = main();
        // Both permissions are requested together in this order, and the result arrays below match
        // them by index.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Storage denied and phone state granted: the toast is shown and no downloads fragment is
        // added.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Runs the posted main-looper work so the toast and any fragment transaction have happened
        // before the checks.
        idle();
        assertEquals(app.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, R.string.downloads));

        // The reverse case, storage granted and phone state denied, opens the downloads screen, so
        // only the storage result decides.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(fragment(activity, R.string.downloads).isAdded());
        assertEquals("Downloads", title(activity));
    }

    @Test
    public void signInStandInShowsProfileWhileSignedInAndIsRestoredAtStart() throws Exception {
        MainActivity activity = main();
        Menu menu = activity.navigationView.getMenu();
        // Pressing OK with both fields empty must toast the empty-email error and keep the user
        // signed out, with the profile item still hidden.
        menu.performIdentifierAction(R.id.nav_login, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.err_email_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isLoggedIn);
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());

        menu.performIdentifierAction(R.id.nav_login, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom area holds a LinearLayout whose first child is the name field and
        // whose second is the email field; the test depends on that order.
        LinearLayout form = (LinearLayout) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Ada");
        ((EditText) form.getChildAt(1)).setText("ada@example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A successful sign-in shows the profile item and retitles the login item Logout.
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals("Logout", menu.findItem(R.id.nav_login).getTitle().toString());

        // Clearing the static flag before building a new activity checks that start-up restores
        // the signed-in state from somewhere other than the flag itself.
        AppState.isLoggedIn = false;
        Menu restarted = Robolectric.buildActivity(MainActivity.class).setup().get().navigationView.getMenu();
        // The restore may not be done when setup() returns, so the test waits for the flag before
        // reading the restarted menu.
        AppStart.idleUntil(() -> AppState.isLoggedIn);
        assertTrue(restarted.findItem(R.id.nav_profile).isVisible());

        // While signed in, the same item signs out synchronously: the checks follow without idle()
        // and without any dialog being answered.
        menu.performIdentifierAction(R.id.nav_login, 0);
        assertFalse(AppState.isLoggedIn);
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle().toString());
    }

    @Test
    public void backClosesDrawerThenPanelThenPopsThenAsksToExit() throws Exception {
        MainActivity activity = main();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back is handled in order of priority: an open drawer closes first, then an expanded
        // panel collapses, then the fragment back stack pops, and only then does the exit dialog
        // appear.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Expanding animates, so the panel is settled before the back press that must collapse it.
        activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(activity.slidingPanel);
        activity.onBackPressed();
        settle(activity.slidingPanel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, activity.slidingPanel.getPanelState());

        // Opening the artist screen adds a transaction, so the next back press pops it, restores
        // the Home title and checks the home menu item again.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_artist, 0);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals("Home", title(activity));
        assertNull(fragment(activity, R.string.artist));
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_home).isChecked());

        // With nothing left to close or pop, back shows an exit dialog; its positive button starts
        // a store-page intent and leaves the activity running, while the negative button finishes
        // it.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.teldelix.downloader", nextActivity().getDataString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStartHidesServerItemsAndQueuesDownloads() throws Exception {
        // Of the two recent songs only the first is also downloaded, and the queue asserted below
        // holds exactly that one, so songs that are not downloaded are left out when offline.
        DownloadStore store = new DownloadStore(app);
        Song downloaded = new Song("s9", "Quiet Street", "Juno Park", "u9", "k9");
        store.addSong(DownloadStore.DOWNLOADS, downloaded);
        store.addSong(DownloadStore.RECENT, downloaded);
        store.addSong(DownloadStore.RECENT, new Song("s1", "Midnight Line", "Nora Vale", "u1", "k1"));
        // A null active network info is how the shadow connectivity manager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = main();
        Menu menu = activity.navigationView.getMenu();
        // Items that need the server are hidden, while downloads stays reachable.
        for (int id : new int[]{R.id.nav_artist, R.id.nav_albums, R.id.nav_allsongs, R.id.nav_playlist, R.id.nav_suggest}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.nav_downloads).isVisible());
        assertEquals(1, AppState.playQueue.size());
        assertEquals("Quiet Street", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
        assertTrue(fragment(activity, R.string.home).isVisible());
        // The empty layout's retry button shows inside the still visible home screen.
        assertTrue(shown(activity, R.id.btn_empty_try));
    }
}
