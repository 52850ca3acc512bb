/*
 * Tests the search screen of the main activity against the server. search types queries into the
 * toolbar box without idling between them, so a later query arrives while an earlier one still
 * loads. searched starts the activity, searches once, and waits until the progress bar is gone and
 * either the results or the empty layout shows. The view, text and shown helpers look only inside
 * the search fragment, and the tests cover result counts, replaced results, each error layout and
 * the taps and links that lead on.
 */
package app.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.teldelix.downloader.AppStart;
import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;
import com.teldelix.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.teldelix.downloader.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Types each text into the toolbar's search box and submits it, the next before the last loads.
     */
    static void search(MainActivity activity, String... texts) {
        idle();
        SearchView box = (SearchView) activity.getToolbar().getMenu().findItem(R.id.menu_search).getActionView();
        box.setIconified(false);
        for (String text : texts) {
            box.setQuery(text, true);
        }
        idle();
    }

    private static android.view.View view(MainActivity activity, int id) {
        return fragment(activity, R.string.search).getView().findViewById(id);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Inside this class, this shown takes precedence over the one imported from TestApp, and it
     * checks only views in the search fragment.
     */
    private static boolean shown(MainActivity activity, int id) {
        return view(activity, id).isShown();
    }

    private static MainActivity searched(String text) throws Exception {
        MainActivity activity = main();
        search(activity, text);
        // A hidden progress bar alone does not end the wait; one of the two layouts must show as
        // well.
        AppStart.idleUntil(() -> !shown(activity, R.id.pb_search) && (shown(activity, R.id.ll_search) || shown(activity, R.id.fl_empty)));
        return activity;
    }

    @Test
    public void searchShowsSongsArtistsAndAlbumsWithTheirCounts() throws Exception {
        MainActivity activity = searched("dream");
        assertEquals("Search", activity.getSupportActionBar().getTitle().toString());
        assertEquals("dream", AppState.searchQuery);
        assertEquals("(3)", text(activity, R.id.tv_search_songs_tot));
        assertEquals(3, ((RecyclerView) view(activity, R.id.rv_search_songs)).getAdapter().getItemCount());
        // "dream" matches only songs here, so the artist and album sections stay hidden.
        assertFalse(shown(activity, R.id.ll_search_artist));
        assertFalse(shown(activity, R.id.ll_search_albums));

        // a new query from the search screen's own box replaces the results, also those of one still loading
        search(activity, "dream", "harbour");
        // The album count of (1) comes only from harbour's results, so waiting on it means the
        // later query's results are in place.
        AppStart.idleUntil(() -> text(activity, R.id.tv_search_albums_tot).equals("(1)"));
        assertEquals("(1)", text(activity, R.id.tv_search_songs_tot));
        assertEquals("(1)", text(activity, R.id.tv_search_artist_tot));
        assertTrue(shown(activity, R.id.ll_search_artist));
    }

    @Test
    public void eachErrorShowsItsLayout() throws Exception {
        MainActivity activity = searched("no such words");
        assertEquals("No data found", text(activity, R.id.tv_empty_msg));

        // The localhost:1 address is expected to fail, which turns the retry into the server error
        // message.
        AppState.serverUrl = "http://localhost:1/";
        view(activity, R.id.btn_empty_try).performClick();
        AppStart.idleUntil(() -> text(activity, R.id.tv_empty_msg).equals("The server could not be reached"));

        // With no network, a search only shows a toast, and the retry then puts the same message
        // in the empty layout.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(activity, "dream");
        assertEquals("No internet connection", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        view(activity, R.id.btn_empty_try).performClick();
        assertEquals("No internet connection", text(activity, R.id.tv_empty_msg));
    }

    @Test
    public void tapsOpenArtistsAndAlbumsAndPlaySongs() throws Exception {
        MainActivity activity = searched("harbour");
        // harbour gives one artist, one album and one song, and each is tapped at row 0.
        tap((RecyclerView) view(activity, R.id.rv_search_artist), 0);
        assertEquals("Blue Harbour", nextActivity().getStringExtra("name"));
        tap((RecyclerView) view(activity, R.id.rv_search_albums), 0);
        assertEquals("b7", nextActivity().getStringExtra("id"));
        tap((RecyclerView) view(activity, R.id.rv_search_songs), 0);
        assertEquals(PlayerService.ACTION_PLAY, runPlayer().getAction());
        assertEquals("Harbour Song", AppState.playQueue.get(AppState.queuePosition).getTitle());
    }

    @Test
    public void viewAllOpensTheFullLists() throws Exception {
        MainActivity activity = searched("harbour");
        int[][] links = {{R.id.tv_search_songs_all, R.string.search_songs}, {R.id.tv_search_artist, R.string.search_artist},
                {R.id.tv_search_albums, R.string.search_albums}};
        // Back is pressed after each link, so the next link is clicked on the search results
        // again.
        for (int[] link : links) {
            activity.findViewById(link[0]).performClick();
            idle();
            assertTrue(fragment(activity, link[1]).isVisible());
            activity.onBackPressed();
            idle();
        }
    }
}
