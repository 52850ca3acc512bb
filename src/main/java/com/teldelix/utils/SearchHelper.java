/*
 * Wraps a Context, and optionally a CategoryClickListener, for the screens. Every helper that is
 * built reloads AppState.serverUrl from the settings preferences, which also hold the sign-in name
 * and e-mail. Dialogs it shows are stored on a BaseActivity host, and restoreLogin rebuilds the
 * sign-in state from the stored e-mail. play replaces AppState's queue and then starts
 * PlayerService, which reads that queue.
 */
package com.teldelix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.interfaces.CategoryClickListener;
import app.model.Song;

import com.teldelix.downloader.BaseActivity;
import com.teldelix.downloader.PlayerService;
import com.teldelix.downloader.R;

import java.util.ArrayList;

/**
 * What the screens share: the network check, taps handed on to the screen's listener, the server
 * request, dialogs, the ad and sign-in stand-ins, and playing a list.
 */
public class SearchHelper {
    public static final String SERVER_URL = "server_url";
    private final Context context;
    /**
     * Null with the one-argument constructor; openCategory needs a helper built with a listener.
     */
    private final CategoryClickListener listener;

    public SearchHelper(Context context) {
        this(context, null);
    }

    public SearchHelper(Context context, CategoryClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Every screen builds its helper before it asks the server, so requests follow the setting.
        AppState.serverUrl = settings(context).getString(SERVER_URL, context.getString(R.string.server_url));
    }

    public static SharedPreferences settings(Context context) {
        // One private preferences file named settings holds the server address, name and e-mail
        // for the whole app.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isOnline() {
        // getActiveNetworkInfo is null when there is no network at all, which counts as offline.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void openCategory(int position, String type) {
        listener.onCategoryClick(position, type);
    }

    /**
     * The form body of a request. After the method and the page come sixteen fields, of which the
     * server reads the 1st (category id), 2nd (category type), 3rd (text), 4th (search type: album,
     * artist, song, or empty for all) and 14th (device id).
     */
    public String buildSearchRequest(String method, int page, String... fields) {
        // A Uri.Builder with no scheme or path yields only the encoded query. Example: method
        // "suggestion", page 0, text "hi there" and device id "d1" give
        // method=suggestion&page=0&cat_id=&cat_type=&text=hi%20there&type=&device_id=d1. Fewer
        // than 14 fields throws ArrayIndexOutOfBoundsException, since fields[13] is read.
        return new Uri.Builder().appendQueryParameter("method", method)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("cat_id", fields[0])
                .appendQueryParameter("cat_type", fields[1])
                .appendQueryParameter("text", fields[2])
                .appendQueryParameter("type", fields[3])
                .appendQueryParameter("device_id", fields[13])
                .build().getEncodedQuery();
    }

    public void showError(String title, String message) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null));
    }

    public void showMessageDialog(String message) {
        show(new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null));
    }

    private void show(AlertDialog.Builder builder) {
        // show() both creates and displays the dialog; a BaseActivity host keeps it in its dialog
        // field, replacing the previous one.
        Dialog dialog = builder.show();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dialog = dialog;
        }
    }

    public void setupWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.primary_dark));
    }

    /**
     * Ad stand-in: no ad service is asked; the container shows a plain placeholder.
     */
    public void showAd(LinearLayout container) {
        TextView placeholder = new TextView(context);
        placeholder.setText(R.string.ad);
        placeholder.setGravity(Gravity.CENTER);
        // setMinHeight is in pixels, not dp.
        placeholder.setMinHeight(48);
        placeholder.setBackgroundResource(R.color.ad);
        // Clearing first means repeated calls leave a single placeholder.
        container.removeAllViews();
        container.addView(placeholder);
    }

    /**
     * Sign-in stand-in: no sign-in service is asked. Signed in, it signs out; signed out, it asks
     * a name and an e-mail, refuses an empty e-mail, and keeps both on the device.
     */
    public void onLoginClick() {
        if (AppState.isLoggedIn) {
            // Signing out removes both keys; restoreLogin then finds no e-mail and updates the
            // flag and the drawer.
            settings(context).edit().remove("name").remove("email").apply();
            restoreLogin();
            return;
        }
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(context);
        name.setHint(R.string.name);
        form.addView(name);
        EditText email = new EditText(context);
        email.setHint(R.string.email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(email);
        show(new AlertDialog.Builder(context).setTitle(R.string.login).setView(form)
                .setPositiveButton(R.string.login, (dialog, which) -> {
                    // The dialog closes after the button either way, so an empty e-mail only shows
                    // the toast and saves nothing.
                    if (email.getText().toString().trim().isEmpty()) {
                        Toast.makeText(context, R.string.err_email_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the e-mail decides the signed-in state; an empty name is saved as it
                    // is.
                    settings(context).edit().putString("name", name.getText().toString().trim())
                            .putString("email", email.getText().toString().trim()).apply();
                    restoreLogin();
                })
                .setNegativeButton(R.string.cancel, null));
    }

    /**
     * AppState.isLoggedIn follows the sign-in kept on the device, and the drawer shows Profile and
     * Logout only while signed in.
     */
    public void restoreLogin() {
        // Any non-empty stored e-mail counts as signed in.
        AppState.isLoggedIn = !settings(context).getString("email", "").isEmpty();
        // With any other kind of context only the flag is updated.
        if (context instanceof BaseActivity) {
            Menu menu = ((BaseActivity) context).navigationView.getMenu();
            // nav_profile and nav_login must exist in the drawer menu, or findItem returns null
            // and this throws.
            menu.findItem(R.id.nav_profile).setVisible(AppState.isLoggedIn);
            menu.findItem(R.id.nav_login).setTitle(AppState.isLoggedIn ? R.string.logout : R.string.login)
                    .setIcon(AppState.isLoggedIn ? R.mipmap.logout : R.mipmap.login);
        }
    }

    /**
     * Plays the list from the song at position: the list becomes the queue.
     */
    public void play(ArrayList<Song> songs, int position, String source) {
        AppState.playQueue.clear();
        // The queue takes the caller's entries into its own list, so later changes to the caller's
        // list do not reach the player.
        AppState.playQueue.addAll(songs);
        AppState.queueSource = source;
        AppState.queueChanged = true;
        AppState.playRequested = true;
        // The position is not checked here; PlayerService plays nothing when it is at or past the
        // queue's end.
        AppState.queuePosition = position;
        // All the state is set before the service starts, because onStartCommand reads the queue
        // and position.
        context.startService(new Intent(context, PlayerService.class).setAction(PlayerService.ACTION_PLAY));
    }
}
