/*
 * Helpers that the activity tests call in place of a device. main() starts MainActivity and waits
 * for its first screen, and the view and fragment lookups read what is currently shown. idle,
 * settle and tap move Robolectric's paused main looper forward, so posted work, animations and
 * touch handling run before any assertion. nextActivity and runPlayer read the intents the app
 * recorded with the shadow application, and runPlayer also registers playable media for every song
 * in AppState.playQueue.
 */
package com.teldelix.downloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Song;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app started against the stub server, and taps as a user makes them.
 */
public class TestApp {

    public static MainActivity main() throws Exception {
        AppStart.serve();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start-up ends on either the home layout or the empty layout, so main() waits for
        // whichever of the two appears.
        AppStart.idleUntil(() -> shown(activity, R.id.ll_home) || shown(activity, R.id.fl_empty));
        return activity;
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden screen
        // counts as not shown.
        return view != null && view.isShown();
    }

    public static Fragment fragment(FragmentActivity activity, int title) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a sliding view (the drawer, the player panel) run its animation; Robolectric draws no
     * frames, which would drive it.
     */
    public static void settle(View view) {
        // 100 steps of 20 ms advance the clock by two seconds in all, calling computeScroll after
        // each step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    /**
     * A finger's tap in the middle of the row at position, scrolled into view, made on the window,
     * so that whatever lies on top of the row takes it.
     */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Scrolls the whole row on screen so that the touch point lands on it.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        idle();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Centre in window coordinates: a row at window x 0, y 300 that is 1080 wide and 200 high
        // is tapped at (540, 400).
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs PlayerService with the next intent that the app sent to it, its media known to the player.
     */
    public static Intent runPlayer() {
        // Takes the oldest started-service intent not yet read, so calls must follow the order in
        // which the app started the service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        for (Song song : com.teldelix.utils.AppState.playQueue) {
            // A local path is used ahead of the url; each source gets a duration of 60000 ms and
            // no preparation delay.
            String source = song.getLocalPath() != null ? song.getLocalPath() : song.getUrl();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        idle();
        return intent;
    }
}
