/*
 * The helpers are public and static so other Robolectric tests can reuse them: call serve before
 * building an activity and idleUntil after it. start builds MainActivity through its whole
 * start-up and waits for the home layout to show. It then prints the texts in view-tree order and
 * draws the decor view into a bitmap.
 */
package com.teldelix.downloader;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelix.utils.AppState;
import com.teldelix.utils.SearchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host: the stub server on a free port with its catalogue,
 * the server setting pointed at it, then MainActivity, idled until Home has loaded. Prints the
 * toolbar title and the texts on screen, and writes a picture of the window to target/app.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Static, so it survives between tests that share a Robolectric sandbox and one server serves
     * them all.
     */
    private static StubServer server;

    /**
     * Runs the stub server (once per Robolectric sandbox) and points the app's setting at it.
     */
    public static StubServer serve() throws Exception {
        if (server == null) {
            server = new StubServer(0, Paths.get("stubs/server/catalogue.txt"));
        }
        // commit rather than apply, so the address is written before the activity's SearchHelper
        // reads it.
        SearchHelper.settings(RuntimeEnvironment.getApplication()).edit()
                .putString(SearchHelper.SERVER_URL, "http://localhost:" + server.port() + "/").commit();
        // AppState's statics outlive a test inside one sandbox; these resets give each test an
        // empty queue and a signed-out state.
        AppState.playQueue.clear();
        AppState.queuePosition = 0;
        AppState.queueSource = "";
        AppState.searchQuery = "";
        AppState.isLoggedIn = false;
        return server;
    }

    /**
     * Runs the main thread's tasks until the condition holds; the server answers on other threads.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s; each round runs queued main-thread work, such
        // as replies posted by server threads.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle and check after the loop, so a condition met during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there in 10 s");
        }
    }

    @Test
    public void start() throws Exception {
        serve();
        // setup() drives the activity through create, start, resume and becoming visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.ll_home) != null && activity.findViewById(R.id.ll_home).isShown());
        System.out.println("Title: " + activity.getToolbar().getTitle());
        printTexts(activity.getWindow().getDecorView());
        View window = activity.getWindow().getDecorView();
        // The decor view has a size only after layout; NATIVE graphics mode lets draw paint real
        // pixels into the bitmap.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(picture));
        // The target folder must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/app.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first, so texts print in view-tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
