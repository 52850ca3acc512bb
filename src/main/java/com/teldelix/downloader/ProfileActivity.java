/*
 * Shows the name and e-mail that the sign-in dialog stored in the settings preferences, on two
 * lines of one TextView built in code; missing values show as empty.
 */
package com.teldelix.downloader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teldelix.utils.SearchHelper;

/**
 * The signed-in name and e-mail.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.profile);
        SharedPreferences settings = SearchHelper.settings(this);
        TextView profile = new TextView(this);
        // Padding is in pixels, 32 on each side.
        profile.setPadding(32, 32, 32, 32);
        profile.setText(settings.getString("name", "") + "\n" + settings.getString("email", ""));
        setContentView(profile);
    }
}
