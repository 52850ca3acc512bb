package app.search;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.teldelix.downloader.AppStart;
import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.teldelix.downloader.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GridsTest {

    private static RecyclerView grid(MainActivity activity, int title, int id) throws Exception {
        activity.navigationView.getMenu().performIdentifierAction(title == R.string.albums ? R.id.nav_albums : R.id.nav_artist, 0);
        idle();
        RecyclerView[] grid = new RecyclerView[1];
        AppStart.idleUntil(() -> (grid[0] = fragment(activity, title).getView().findViewById(id)).getAdapter() != null);
        return grid[0];
    }

    /**
     * Scrolls to the end until the list holds that many rows; a page that fills no screen brings
     * the next one without a scroll.
     */
    private static void scrollTo(RecyclerView grid, int rows) throws Exception {
        AppStart.idleUntil(() -> {
            grid.scrollBy(0, 5000);
            return grid.getAdapter().getItemCount() == rows;
        });
    }

    @Test
    public void albumGridLoadsPagesOnScrollUntilAnEmptyPage() throws Exception {
        MainActivity activity = main();
        RecyclerView grid = grid(activity, R.string.albums, R.id.rv_albums);
        assertEquals("Albums", activity.getSupportActionBar().getTitle().toString());
        // 12 albums, the loading row gone after the empty third page
        scrollTo(grid, 12);
        assertEquals(0, grid.getAdapter().getItemViewType(11));
    }

    @Test
    public void albumGridsOwnSearchStartsOver() throws Exception {
        MainActivity activity = main();
        RecyclerView grid = grid(activity, R.string.albums, R.id.rv_albums);
        scrollTo(grid, 12);
        ((AlbumsFragment) fragment(activity, R.string.albums)).queryListener.onQueryTextSubmit("harbour lights");
        AppStart.idleUntil(() -> grid.getAdapter().getItemCount() == 1 && grid.getAdapter().getItemViewType(0) == 0);
        tap(grid, 0);
        Intent songs = nextActivity();
        assertEquals("Albums", songs.getStringExtra("type"));
        assertEquals("b7", songs.getStringExtra("id"));
    }

    @Test
    public void artistGridLoadsTheNextPageAndOpensAnArtist() throws Exception {
        MainActivity activity = main();
        RecyclerView grid = grid(activity, R.string.artist, R.id.rv_cat);
        scrollTo(grid, 12);
        grid.scrollToPosition(11);
        idle();
        tap(grid, 11);
        Intent songs = nextActivity();
        assertEquals("Artist", songs.getStringExtra("type"));
        assertEquals("a12", songs.getStringExtra("id"));
        assertEquals("Dusty Roads", songs.getStringExtra("name"));
    }
}
