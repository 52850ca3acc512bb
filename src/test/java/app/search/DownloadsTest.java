/*
 * Drives the downloads screen and the player's shutdown under Robolectric, through the main
 * activity as a user would. The first test seeds both the external storage folder and the
 * DownloadStore's downloads list. It then checks that the screen lists only stored songs that have
 * a file, filters them from the toolbar's search box and plays the tapped file by its path. The
 * second test builds the activity by hand so that it can destroy it after pausing the player, and
 * checks that the player is told to stop.
 */
package app.search;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Album;
import app.model.Song;

import com.teldelix.downloader.AppStart;
import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;
import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;
import com.teldelix.utils.EventBusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.teldelix.downloader.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Test
    public void downloadsListTheStoredFilesFilterThemAndPlayTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The write permission is granted before any file is made or any screen reads the folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File temp = new File(Environment.getExternalStorageDirectory(), "Teldelix Music/temp");
        temp.mkdirs();
        // Only the names matter. s1 and s2 have a file starting with their key, s3's key k3 has
        // none, and stray.mp3 has no store entry, so two rows are expected.
        for (String name : new String[]{"k1-midnight.mp3", "k2-dream.mp3", "stray.mp3"}) {
            new File(temp, name).createNewFile();
        }
        DownloadStore store = new DownloadStore(app);
        store.addSong(DownloadStore.DOWNLOADS, new Song("s1", "Midnight Line", "Nora Vale", "u1", "k1"));
        store.addSong(DownloadStore.DOWNLOADS, new Song("s2", "Dream River", "Nora Vale", "u2", "k2"));
        store.addSong(DownloadStore.DOWNLOADS, new Song("s3", "Not On Disk", "Nora Vale", "u3", "k3"));
        MainActivity activity = main();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        idle();
        RecyclerView list = fragment(activity, R.string.downloads).getView().findViewById(R.id.rv_song_by_cat);
        // The adapter is set only after the list loads, so the test polls for it rather than
        // reading it at once.
        AppStart.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        SearchView box = (SearchView) activity.getToolbar().getMenu().findItem(R.id.menu_search).getActionView();
        box.setIconified(false);
        // The query is not submitted: the list must narrow to the one matching row on the text
        // alone.
        box.setQuery("dream", false);
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        tap(list, 0);
        assertEquals("download", AppState.queueSource);
        Song played = AppState.playQueue.get(AppState.queuePosition);
        assertEquals("Dream River", played.getTitle());
        runPlayer();
        // The player's data source must be the absolute path of k2's file, the song whose row was
        // tapped.
        assertEquals(DataSource.toDataSource(new File(temp, "k2-dream.mp3").getAbsolutePath()), shadowOf(PlayerService.player).getDataSource());
        // the downloads list took the player's event
        assertNull(EventBusManager.getInstance().getStickyEvent(Album.class));
    }

    @Test
    public void leavingWhileThePlayerIsPausedStopsIt() throws Exception {
        // main() is not used here: the server is started first and the controller is kept, since
        // destroy() is what the test needs. The poll waits for the home screen to fill the queue
        // before play is pressed.
        AppStart.serve();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.idleUntil(() -> !AppState.playQueue.isEmpty());
        controller.get().findViewById(R.id.btn_player_play).performClick();
        runPlayer();
        PlayerService.player.pause();
        controller.destroy();
        // Destroying the activity while the player is paused must make stop the next player
        // command and leave the shared player null.
        assertEquals(PlayerService.ACTION_STOP, runPlayer().getAction());
        assertNull(PlayerService.player);
    }
}
