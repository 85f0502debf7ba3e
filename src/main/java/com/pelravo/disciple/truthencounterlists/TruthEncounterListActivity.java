/*
 * Shows one truth encounter list full screen, chosen by the id in the launching intent. The list
 * is loaded from ContentStore, and its content is inserted into the Template.html asset with
 * String.format. The resulting HTML is shown in a WebView as base64 data, and the activity title
 * is set to the list title. An analytics open event is sent once per activity, not again when it
 * is recreated, because a flag is kept in the saved instance state. If the list cannot be loaded,
 * the activity finishes at once.
 */
package com.pelravo.disciple.truthencounterlists;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.course.ContentStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;

public class TruthEncounterListActivity extends AppCompatActivity {
    /**
     * Callers such as TruthEncounterListsFragment put the list id under this key; if it is
     * missing, onCreate reads 0.
     */
    public static final String EXTRA_KEY_TRUTH_ENCOUNTER_LIST_ID = "truth_encounter_list_id";
    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";

    private static final String LOG_TAG = TruthEncounterListActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truth_encounter_list);

        Intent intent = getIntent();
        int truthEncounterListId = intent.getIntExtra(EXTRA_KEY_TRUTH_ENCOUNTER_LIST_ID, 0);

        ContentStore contentStore = new ContentStore(this);
        TruthEncounterList truthEncounterList = null;
        try {
            // Any exception from the store is logged and reported, and the list stays null, so the
            // check below closes the activity.
            truthEncounterList = contentStore.truthEncounterListWithId(truthEncounterListId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading truth encounter list");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Without a list there is nothing to show.
        if (truthEncounterList == null) {
            finish();
            return;
        }

        // If loading fails, this empty template formats to an empty string, so the WebView shows a
        // blank page while the title and analytics still run.
        String template = "";
        try {
            template = loadTemplate();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error loading template");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        String content = truthEncounterList.getContent();
        // The template is a format string, and the content is substituted at its format specifier;
        // any literal percent sign in the template must be written as %% or format throws.
        String compiledHtml = String.format(template, content);
        byte[] data = null;
        try {
            data = compiledHtml.getBytes("UTF-8");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error fetching UTF-8 bytes from compiled HTML");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // Returning here leaves the activity open with no page loaded, no title set and no
            // analytics sent.
            return;
        }

        // Sending the page as base64 with the "base64" encoding means characters such as % and #
        // in the HTML need no URL escaping for loadData.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);

        WebView webView = findViewById(R.id.web_view);

        webView.loadData(base64, "text/html; charset=utf-8", "base64");

        // Set the activity title
        this.setTitle(truthEncounterList.getTitle());

        // savedInstanceState is null only on first creation, so the event is tracked then; after a
        // recreation the flag below is already true and tracking is skipped.
        boolean analyticsTracked = false;
        if (savedInstanceState != null) {
            analyticsTracked = savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED);
        }

        if (!analyticsTracked) {
            new Analytics(this).trackTruthEncounterListOpen(truthEncounterList);
        }

        Log.d(LOG_TAG, truthEncounterList.getTitle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written as true unconditionally, because onCreate reaches the tracking step before any
        // state can be saved for a shown list.
        outState.putBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, true);
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; an
     * IOException is handled by the caller.
     */
    private String loadTemplate() throws IOException {
        InputStream is = getAssets().open("Template.html");
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        return new String(buffer, "UTF-8");
    }
}
