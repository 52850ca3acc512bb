/*
 * Tests the song list screens reached from the main activity, and the app's other activities, with
 * the server started through AppStart. Helpers find a screen's song list once it holds a given
 * number of rows, read a row's Song from its ItemListFragment, start an activity from an intent
 * and open a navigation screen. The tests cover the artist, banner, search, latest and all-songs
 * lists and the DownloadStore lists. They also cover the artist search and playlists, the local
 * music library, and the profile, suggestion and settings screens.
 */
package app.search;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model.Song;

import com.teldelix.downloader.AppStart;
import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.OfflineMusicActivity;
import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.ProfileActivity;
import com.teldelix.downloader.R;
import com.teldelix.downloader.SettingActivity;
import com.teldelix.downloader.SongByCatActivity;
import com.teldelix.downloader.SuggestionActivity;
import com.teldelix.utils.AppState;
import com.teldelix.utils.DownloadStore;
import com.teldelix.utils.SearchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.teldelix.downloader.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The screen's list once it holds that many rows, scrolled to its end on the way.
     */
    private static RecyclerView list(View screen, int rows) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
        AppStart.idleUntil(() -> {
            // Each poll scrolls far down again, so the pages the list loads are reached until the
            // count matches.
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() == rows;
        });
        return list;
    }

    private static String title(View screen, int row) {
        // The Song is read from the fragment's own items rather than from a row view, so rows off
        // screen can be checked too.
        return ((Song) ((ItemListFragment<?>) FragmentManager.findFragment(screen)).items.get(row)).getTitle();
    }

    private static <T extends FragmentActivity> T open(Class<T> screen, Intent intent) throws Exception {
        AppStart.serve();
        // The intent is pointed at the requested class, so an intent taken from nextActivity() can
        // be reused as it is. serve() runs before setup().
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static View screen(MainActivity activity, int navigation, int title) {
        activity.navigationView.getMenu().performIdentifierAction(navigation, 0);
        idle();
        // The view is read after idle(), once the navigation has put its fragment in place.
        return fragment(activity, title).getView();
    }

    @Test
    public void songByCatShowsAnArtistsSongsOrTheSongsHandedIn() throws Exception {
        SongByCatActivity artist = open(SongByCatActivity.class, new Intent().putExtra("type", "Artist").putExtra("id", "a5").putExtra("name", "Blue Harbour"));
        assertEquals("Blue Harbour", artist.getSupportActionBar().getTitle().toString());
        // The decor view holds the whole activity, so the list is found there by its shared id.
        RecyclerView songs = list(artist.getWindow().getDecorView(), 2);
        tap(songs, 1);
        assertEquals(PlayerService.ACTION_PLAY, runPlayer().getAction());
        assertEquals("Slow Bloom", AppState.playQueue.get(AppState.queuePosition).getTitle());
        // The tapped row's background is made from the playing colour resource.
        assertEquals(R.color.playing, shadowOf(songs.getLayoutManager().findViewByPosition(1).getBackground()).getCreatedFromResId());

        ViewPager banners = main().findViewById(R.id.viewPager_home);
        // With the pager on page 1 of 3, its default offscreen limit keeps all three pages as
        // children, so the banner is found among them.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (((TextView) banners.getChildAt(i)).getText().toString().equals("Summer mix")) {
                banners.getChildAt(i).performClick();
            }
        }
        // The intent sent by the banner's click starts the list screen with that intent's extras.
        SongByCatActivity banner = open(SongByCatActivity.class, nextActivity());
        assertEquals("Summer mix", banner.getSupportActionBar().getTitle().toString());
        list(banner.getWindow().getDecorView(), 3);
    }

    @Test
    public void serverSongListsPageThroughTheirMethods() throws Exception {
        MainActivity activity = main();
        SearchTest.search(activity, "dream");
        // From the search results, the songs link opens the full search song list, which must hold
        // three rows.
        fragment(activity, R.string.search).getView().findViewById(R.id.tv_search_songs_all).performClick();
        idle();
        list(fragment(activity, R.string.search_songs).getView(), 3);
        screen(activity, R.id.nav_home, R.string.dashboard);
        activity.findViewById(R.id.tv_home_songs_all).performClick();
        idle();
        View latest = fragment(activity, R.string.latest).getView();
        list(latest, 16);
        // Latest and all songs each hold 16 rows but start with different songs, so each screen
        // loads its own list from the server.
        assertEquals("Dream On", title(latest, 0));
        View all = screen(activity, R.id.nav_allsongs, R.string.all_songs);
        list(all, 16);
        assertEquals("Midnight Line", title(all, 0));
    }

    @Test
    public void storeListsShowTheirRowsOrSayThereAreNone() throws Exception {
        DownloadStore store = new DownloadStore(app);
        store.addSong(DownloadStore.FAVOURITES, new Song("s1", "Midnight Line", "Nora Vale", "u1", "k1"));
        store.addSong(DownloadStore.MY_PLAYLIST, new Song("s2", "Dream River", "Nora Vale", "u2", "k2"));
        store.addSong(DownloadStore.MY_PLAYLIST, new Song("s3", "Lanterns Up", "The Lantern Crew", "u3", "k3"));
        MainActivity activity = main();
        // Nothing has been played yet, so the recently played screen shows its empty message.
        activity.findViewById(R.id.tv_home_recent_all).performClick();
        idle();
        TextView empty = fragment(activity, R.string.recently_played).getView().findViewById(R.id.tv_empty_msg);
        assertEquals("No songs found", empty.getText().toString());
        View favourites = screen(activity, R.id.nav_favourite, R.string.favourite);
        // The one favourite is tapped and played, and must then fill the player panel.
        tap(list(favourites, 1), 0);
        runPlayer();
        assertEquals("Midnight Line", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
        View mine = screen(activity, R.id.nav_myplaylist, R.string.myplaylist);
        list(mine, 2);
        // The playlist keeps the order in which songs were added: s3 went in second and is row 1.
        assertEquals("Lanterns Up", title(mine, 1));
    }

    private static Bitmap picture(View view) {
        // The bitmap takes the view's laid-out size, so the view must already be laid out; draw()
        // paints the view into it.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /**
     * Native graphics mode lets draw() produce real pixels for the comparison below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void artistSearchAndPlaylistsOpenTheirSongs() throws Exception {
        MainActivity activity = main();
        RecyclerView all = screen(activity, R.id.nav_artist, R.string.artist).findViewById(R.id.rv_cat);
        AppStart.idleUntil(() -> all.getAdapter().getItemCount() > 0);
        SearchView box = (SearchView) activity.getToolbar().getMenu().findItem(R.id.menu_search).getActionView();
        box.setIconified(false);
        // Submitting from the artist grid opens the artist search screen, which has its own list.
        box.setQuery("harbour", true);
        idle();
        View found = fragment(activity, R.string.search_artist).getView();
        RecyclerView artists = found.findViewById(R.id.rv_song_by_cat);
        AppStart.idleUntil(() -> artists.getAdapter().getItemCount() == 1);
        // the search screen covers the full grid beneath it: only the search screen shows
        assertTrue(picture(activity.findViewById(R.id.fragment)).sameAs(picture(found)));
        tap(artists, 0);
        assertEquals("a5", nextActivity().getStringExtra("id"));

        View playlists = screen(activity, R.id.nav_playlist, R.string.playlist);
        RecyclerView cards = playlists.findViewById(R.id.rv_song_by_cat);
        AppStart.idleUntil(() -> cards.getAdapter().getItemCount() == 2);
        // Row 1 is the second playlist, and its songs travel in the intent as a serializable list
        // of three.
        tap(cards, 1);
        Intent songs = nextActivity();
        assertEquals("Calm evening", songs.getStringExtra("name"));
        assertEquals(3, ((java.util.List<?>) songs.getSerializableExtra("songs")).size());
    }

    @Test
    public void musicLibraryListsTheAudioFilesAndPlaysOne() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // The .txt file is not audio, so two rows are expected; row 1 is the .ogg file, which
        // follows the .mp3.
        for (String name : new String[]{"a song.mp3", "b song.ogg", "notes.txt"}) {
            new File(music, name).createNewFile();
        }
        OfflineMusicActivity library = open(OfflineMusicActivity.class, new Intent());
        RecyclerView files = list(library.getWindow().getDecorView(), 2);
        tap(files, 1);
        runPlayer();
        // The queued song must point at the tapped file's absolute path.
        assertEquals(new File(music, "b song.ogg").getAbsolutePath(), AppState.playQueue.get(AppState.queuePosition).getLocalPath());
        assertNotNull(PlayerService.player);
    }

    @Test
    public void profileSuggestionAndSettingScreens() throws Exception {
        // The profile reads the name and email written here; commit() stores them before the
        // activity starts.
        SearchHelper.settings(app).edit().putString("name", "Ada").putString("email", "ada@example.org").commit();
        ViewGroup profile = open(ProfileActivity.class, new Intent()).findViewById(android.R.id.content);
        // The first child of the content view shows both values joined by a newline.
        assertEquals("Ada\nada@example.org", ((TextView) profile.getChildAt(0)).getText().toString());

        SuggestionActivity suggestion = open(SuggestionActivity.class, new Intent());
        suggestion.findViewById(R.id.btn_form).performClick();
        // An empty form is refused with a toast.
        assertEquals("Please write a suggestion", ShadowToast.getTextOfLatestToast());
        ((EditText) suggestion.findViewById(R.id.et_form)).setText("More jazz please");
        suggestion.findViewById(R.id.btn_form).performClick();
        // The screen finishes once the suggestion is sent, and the server returned by serve() must
        // then hold the text.
        AppStart.idleUntil(suggestion::isFinishing);
        assertTrue(AppStart.serve().suggestions.contains("More jazz please"));

        SettingActivity setting = open(SettingActivity.class, new Intent());
        EditText address = setting.findViewById(R.id.et_form);
        assertEquals(AppState.serverUrl, address.getText().toString());
        address.setText("http://localhost:9/");
        setting.findViewById(R.id.btn_form).performClick();
        // Clearing the shared address and building a new SearchHelper shows that the saved value
        // is read back from settings.
        AppState.serverUrl = "";
        new SearchHelper(app);
        assertEquals("http://localhost:9/", AppState.serverUrl);
    }
}
