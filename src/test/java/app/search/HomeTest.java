/*
 * Tests the home dashboard of the main activity against the server and the DownloadStore. Recent
 * songs are seeded by addRecent before the activity starts, and rows counts a home list's adapter.
 * The tests cover the section lists and when they hide, and the retry layout for offline and
 * unreachable servers. They also cover playing a trending or recent song, when the play queue is
 * rebuilt, and the links from cards and "view all" labels to other screens.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Song;

import com.teldelix.downloader.AppStart;
import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;
import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.teldelix.downloader.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static int rows(MainActivity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    private void addRecent(int count) {
        for (int i = 1; i <= count; i++) {
            // Songs s1 up to count get the titles "Song 1" upward and an empty artist, and are
            // added in that order. Each call uses a new DownloadStore on the same context.
            new DownloadStore(app).addSong(DownloadStore.RECENT, new Song("s" + i, "Song " + i, "", "u" + i, "k" + i));
        }
    }

    @Test
    public void homeShowsTheServersSectionsAndRecentSongs() throws Exception {
        addRecent(3);
        MainActivity activity = main();
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager_home)).getAdapter().getCount());
        // The pager has three banner pages, and the middle one, index 1, is shown first.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager_home)).getCurrentItem());
        assertEquals(10, rows(activity, R.id.rv_home_songs));
        assertEquals(10, rows(activity, R.id.rv_home_artist));
        assertEquals(10, rows(activity, R.id.rv_home_albums));
        assertEquals(3, rows(activity, R.id.rv_home_recent));
        for (int section : new int[]{R.id.ll_trending, R.id.ll_artist, R.id.ll_albums, R.id.ll_recent}) {
            assertTrue(shown(activity, section));
        }
    }

    @Test
    public void sectionsHideWhileTheirListsAreTooShort() throws Exception {
        addRecent(2);
        // The catalogue file holds a single song line and nothing else, so the server has no
        // artists or albums to list.
        Path catalogue = Files.createTempFile("catalogue", ".txt");
        Files.write(catalogue, "song|s1|Only Song|a1|b1|1|media/s1.mp3\n".getBytes());
        // Port 0 is requested, and the port actually in use is read back through port() below.
        StubServer server = new StubServer(0, catalogue);
        AppStart.serve();
        // commit() writes the address synchronously, before the activity built below reads it.
        com.teldelix.utils.SearchHelper.settings(app).edit().putString("server_url", "http://localhost:" + server.port() + "/").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idleUntil(() -> shown(activity, R.id.ll_home));
        // The server is stopped once home shows, and the assertions that follow only read views
        // already filled.
        server.stop();
        assertTrue(shown(activity, R.id.ll_trending));
        // With one song, two recent entries and no artists or albums, only the trending section is
        // expected to show.
        for (int section : new int[]{R.id.ll_artist, R.id.ll_albums, R.id.ll_recent}) {
            assertFalse(shown(activity, section));
        }
    }

    @Test
    public void offlineOrServerErrorHomeShowsRetryThatLoadsAgain() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = main();
        assertFalse(shown(activity, R.id.ll_home));
        // A connected Wi-Fi network info replaces the null one, so the retry passes the connection
        // check and reaches the server.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        String server = AppState.serverUrl;
        // The real address is kept so it can be restored. The localhost:1 address is expected to
        // fail, so the retry ends on the server error message.
        AppState.serverUrl = "http://localhost:1/";
        activity.findViewById(R.id.btn_empty_try).performClick();
        // The retry button showing again marks the end of the failed load.
        AppStart.idleUntil(() -> shown(activity, R.id.btn_empty_try));
        assertEquals(app.getString(R.string.err_server), ((TextView) activity.findViewById(R.id.tv_empty_msg)).getText().toString());
        AppState.serverUrl = server;
        activity.findViewById(R.id.btn_empty_try).performClick();
        AppStart.idleUntil(() -> shown(activity, R.id.ll_home));
        assertFalse(shown(activity, R.id.fl_empty));
    }

    @Test
    public void aTappedTrendingSongPlaysShowsInThePanelAndInRecent() throws Exception {
        MainActivity activity = main();
        // nothing was queued: the trending songs are, the most played waiting in the panel
        assertEquals("Dream Machine", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
        assertEquals(10, AppState.playQueue.size());
        tap(activity.findViewById(R.id.rv_home_songs), 1);
        // Tapping row 1 must send a play command and start the player. The tapped song must then
        // head the recent list and fill the panel.
        assertEquals(PlayerService.ACTION_PLAY, runPlayer().getAction());
        assertTrue(PlayerService.player.isPlaying());
        assertEquals("Lanterns Up", new DownloadStore(app).getRecentSongs(true, "1").get(0).getTitle());
        assertEquals("Lanterns Up", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
    }

    @Test
    public void theQueueIsRebuiltOnlyWhenTheTappedListChanges() throws Exception {
        addRecent(3);
        MainActivity activity = main();
        tap(activity.findViewById(R.id.rv_home_songs), 1);
        assertEquals("trend", AppState.queueSource);
        // The flag is cleared by hand so that only the next tap can set it.
        AppState.queueChanged = false;
        tap(activity.findViewById(R.id.rv_home_songs), 0);
        // Row 0 of the same trending list keeps the queue and only moves the position to 0.
        assertFalse(AppState.queueChanged);
        assertEquals(0, AppState.queuePosition);
        tap(activity.findViewById(R.id.rv_home_recent), 0);
        assertTrue(AppState.queueChanged);
        // Recent rows run newest first. Song 1, 2 and 3 were added in that order, so row 0 is Song
        // 3, at the current position of the new three-song queue.
        assertEquals(3, AppState.playQueue.size());
        assertEquals("Song 3", AppState.playQueue.get(AppState.queuePosition).getTitle());
    }

    @Test
    public void artistAndAlbumCardsOpenTheirSongs() throws Exception {
        MainActivity activity = main();
        // Row 1 of the artist cards is a2, and row 0 of the album cards opens its songs with the
        // album's name.
        tap(activity.findViewById(R.id.rv_home_artist), 1);
        Intent songs = nextActivity();
        assertEquals("Artist", songs.getStringExtra("type"));
        assertEquals("a2", songs.getStringExtra("id"));
        assertEquals("The Lantern Crew", songs.getStringExtra("name"));
        tap(activity.findViewById(R.id.rv_home_albums), 0);
        songs = nextActivity();
        assertEquals("Albums", songs.getStringExtra("type"));
        assertEquals("Night Trains", songs.getStringExtra("name"));
    }

    @Test
    public void viewAllLinksOpenTheirListsWithTitles() throws Exception {
        MainActivity activity = main();
        int[][] links = {{R.id.tv_home_artist_all, R.string.artist}, {R.id.tv_home_albums_all, R.string.albums},
                {R.id.tv_home_songs_all, R.string.latest}, {R.id.tv_home_recent_all, R.string.recently_played}};
        // Each pair holds a link's view id and the title string of the screen it opens. Back is
        // pressed after each, so the next link is clicked on home again.
        for (int[] link : links) {
            activity.findViewById(link[0]).performClick();
            idle();
            assertTrue(fragment(activity, link[1]).isVisible());
            assertEquals(activity.getString(link[1]), activity.getSupportActionBar().getTitle().toString());
            activity.onBackPressed();
            idle();
        }
    }
}
