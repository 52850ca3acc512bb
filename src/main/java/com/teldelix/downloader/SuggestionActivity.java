/*
 * Takes the trimmed text from the form and rejects it if empty; otherwise it posts the text in a
 * suggestion request built by SearchHelper and closes the window once the server answers with
 * status "1".
 */
package com.teldelix.downloader;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.tasks.ServerTask;

import com.teldelix.utils.AppState;
import com.teldelix.utils.SearchHelper;

import org.json.JSONObject;

/**
 * A text box and Send: the text goes to the server as a suggestion. An empty text is refused.
 */
public class SuggestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.suggestion);
        setContentView(R.layout.activity_form);
        EditText text = findViewById(R.id.et_form);
        text.setHint(R.string.suggestion);
        findViewById(R.id.btn_form).setOnClickListener(v -> send(text.getText().toString().trim()));
    }

    private void send(String text) {
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.err_suggestion_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The text fills the 3rd field and the device id the 14th, which buildSearchRequest reads
        // as fields[13]; every other field stays empty and the page is 0.
        String request = new SearchHelper(this).buildSearchRequest("suggestion", 0, "", "", text, "", "", "", "", "", "", "", "", "", "", AppState.deviceInfo.getId());
        new ServerTask(request) {
            @Override
            protected void onPostExecute(JSONObject reply) {
                // Any status but "1", including a missing one, counts as failed; the window then
                // stays open with the text so it can be sent again.
                boolean sent = reply.optString("status").equals("1");
                Toast.makeText(SuggestionActivity.this, sent ? R.string.suggestion_sent : R.string.err_server, Toast.LENGTH_SHORT).show();
                if (sent) {
                    finish();
                }
            }
        }.execute();
    }
}
