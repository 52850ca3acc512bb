/*
 * Tests the paged album and artist grids of the main activity, including a page lost while
 * offline. grid opens a grid by its navigation item and waits for its adapter, and scrollTo keeps
 * scrolling until the expected row count. pagedAfterAnOfflinePage switches the shadow connection
 * around the retry button so that the first page loads and the second fails, then restores it and
 * scrolls to 12 rows. The tests then check the last row's type, that a new query discards a page
 * still loading, and which artist a tapped card opens.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.teldelix.downloader.AppStart;
import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.teldelix.downloader.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridsTest {

    private static RecyclerView grid(MainActivity activity, int title, int id) throws Exception {
        // Any title other than the albums string opens the artists item.
        activity.navigationView.getMenu().performIdentifierAction(title == R.string.albums ? R.id.nav_albums : R.id.nav_artist, 0);
        idle();
        RecyclerView[] grid = new RecyclerView[1];
        // The one-slot array lets the lambda keep the list it found. The fragment and its view are
        // looked up again on each poll, since they may not exist yet.
        AppStart.idleUntil(() -> (grid[0] = fragment(activity, title).getView().findViewById(id)).getAdapter() != null);
        return grid[0];
    }

    /**
     * Scrolls to the end until the list holds that many rows; a page that fills no screen brings
     * the next one without a scroll.
     */
    private static void scrollTo(RecyclerView grid, int rows) throws Exception {
        AppStart.idleUntil(() -> {
            // Each poll scrolls far down again, so a page that arrives between polls is scrolled
            // past in turn.
            grid.scrollBy(0, 5000);
            return grid.getAdapter().getItemCount() == rows;
        });
    }

    /**
     * Opens the grid offline and loads its first page by the retry button; the next page, which
     * that page asks for, finds no connection. Back online, a scroll loads it.
     */
    private static RecyclerView pagedAfterAnOfflinePage(MainActivity activity, int title, int id) throws Exception {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so that the same object can be put back after each offline
        // spell.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        activity.navigationView.getMenu().performIdentifierAction(title == R.string.albums ? R.id.nav_albums : R.id.nav_artist, 0);
        idle();
        // The connection is on only for the retry click, which loads the first page. It is dropped
        // again before that page asks for the next one.
        shadowOf(network).setActiveNetworkInfo(online);
        fragment(activity, title).getView().findViewById(R.id.btn_empty_try).performClick();
        shadowOf(network).setActiveNetworkInfo(null);
        RecyclerView grid = fragment(activity, title).getView().findViewById(id);
        AppStart.idleUntil(() -> grid.getAdapter() != null);
        if (title == R.string.albums) {
            // Ten albums fill the first page, so row 10 is the row after them.
            grid.scrollToPosition(10);
            idle();
            tap(grid, 10); // the loading row, which the failed page leaves, opens nothing
            assertNull(nextActivity());
            // Back at the top, the next page is brought by the scrolls in scrollTo, as the Javadoc
            // above describes.
            grid.scrollToPosition(0);
        }
        shadowOf(network).setActiveNetworkInfo(online);
        scrollTo(grid, 12);
        return grid;
    }

    @Test
    public void albumGridLoadsPagesOnScrollUntilAnEmptyPage() throws Exception {
        MainActivity activity = main();
        // 12 albums, the loading row gone after the empty third page
        RecyclerView grid = pagedAfterAnOfflinePage(activity, R.string.albums, R.id.rv_albums);
        assertEquals("Albums", activity.getSupportActionBar().getTitle().toString());
        // Type 0 is the type of the album rows, as the tap in the next test shows: row 11 is the
        // twelfth album, not a loading row.
        assertEquals(0, grid.getAdapter().getItemViewType(11));
    }

    @Test
    public void albumGridsOwnSearchStartsOver() throws Exception {
        MainActivity activity = main();
        RecyclerView grid = grid(activity, R.string.albums, R.id.rv_albums);
        scrollTo(grid, 12);
        AlbumsFragment albums = (AlbumsFragment) fragment(activity, R.string.albums);
        // the page of a query still loading is not added to the next query's
        albums.queryListener.onQueryTextSubmit("night");
        albums.queryListener.onQueryTextSubmit("harbour lights");
        // The wait ends only on a single row of type 0, so a late page from the first query, added
        // to the results, would keep the count above 1.
        AppStart.idleUntil(() -> grid.getAdapter().getItemCount() == 1 && grid.getAdapter().getItemViewType(0) == 0);
        tap(grid, 0);
        Intent songs = nextActivity();
        assertEquals("Albums", songs.getStringExtra("type"));
        assertEquals("b7", songs.getStringExtra("id"));
    }

    @Test
    @Config(qualifiers = "land") // the first page fills the screen, so that a scroll can load the next
    public void artistGridLoadsTheNextPageAndOpensAnArtist() throws Exception {
        MainActivity activity = main();
        RecyclerView grid = pagedAfterAnOfflinePage(activity, R.string.artist, R.id.rv_cat);
        grid.scrollToPosition(11);
        idle();
        // Row 11 is brought on screen before the tap. It holds the twelfth artist, which comes
        // from the second page.
        tap(grid, 11);
        Intent songs = nextActivity();
        assertEquals("Artist", songs.getStringExtra("type"));
        assertEquals("a12", songs.getStringExtra("id"));
        assertEquals("Dusty Roads", songs.getStringExtra("name"));
    }
}
