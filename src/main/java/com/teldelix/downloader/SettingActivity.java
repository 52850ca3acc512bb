/*
 * Edits the server address kept under SearchHelper.SERVER_URL, prefilled with the stored value or
 * the built-in default, and saves it when the button is pressed.
 */
package com.teldelix.downloader;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.teldelix.utils.AppState;
import com.teldelix.utils.SearchHelper;

/**
 * The address of the server that the app uses.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        setContentView(R.layout.activity_form);
        EditText address = findViewById(R.id.et_form);
        address.setText(SearchHelper.settings(this).getString(SearchHelper.SERVER_URL, getString(R.string.server_url)));
        Button save = findViewById(R.id.btn_form);
        save.setText(R.string.save);
        save.setOnClickListener(v -> {
            // AppState.serverUrl is set here too, so code that reads it before the next
            // SearchHelper is built already sees the new address.
            AppState.serverUrl = address.getText().toString().trim();
            // apply writes to disk in the background, but the value is readable from the
            // preferences at once.
            SearchHelper.settings(this).edit().putString(SearchHelper.SERVER_URL, AppState.serverUrl).apply();
            finish();
        });
    }
}
