/*
 * Shows one devotional full screen. It reads the devotional's id from the launching intent, loads
 * the devotional from the local store and records it as read. It then renders it into a WebView by
 * filling an HTML asset template with the formatter's output. If the id is not in the store, the
 * screen closes at once. The read analytics event is sent on first creation only; a flag saved in
 * the instance state stops it being sent again when the activity is recreated, such as after
 * rotation.
 */
package com.pelravo.disciple.devotionals;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;

public class DevotionalActivity extends AppCompatActivity {

    /**
     * Intent extra holding the devotional id; a missing extra reads as 0 and is looked up like any
     * other id.
     */
    public static final String EXTRA_KEY_DEVOTIONAL_ID = "devotional_id";

    private static final String LOG_TAG = DevotionalActivity.class.getName();
    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";

    private DevotionalsStore mDevotionalStore;
    private Devotional mDevotional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_devotional);

        String devotionalHTMLTemplate;

        try {
            devotionalHTMLTemplate = loadTemplate();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error loading template");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            // With an empty template, String.format returns an empty string, so the page loads
            // blank while the devotional is still marked read and tracked.
            devotionalHTMLTemplate = "";
        }

        int devotionalId = getIntent().getIntExtra(EXTRA_KEY_DEVOTIONAL_ID, 0);

        mDevotionalStore = new DevotionalsStore(this);
        mDevotional = mDevotionalStore.getDevotional(devotionalId);
        // A sync may have removed the devotional since its row or reminder was shown.
        if (mDevotional == null) {
            finish();
            return;
        }

        mDevotionalStore.markDevotionalRead(mDevotional);

        boolean analyticsTracked = false;
        if (savedInstanceState != null) {
            analyticsTracked = savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED);
        }

        if (! analyticsTracked) {
            Analytics analytics = new Analytics(this);
            analytics.trackDevotionalRead(mDevotional);
        }

        setTitle(mDevotional.getTitle());

        DevotionalFormatter formatter = new DevotionalFormatter(mDevotional);
        // The template is used as a format pattern with one argument, so it should hold a %s for
        // the devotional and write any literal percent sign as %%.
        String html = String.format(devotionalHTMLTemplate, formatter.toHTML());
        byte[] data;
        try {
            data = html.getBytes("UTF-8");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error fetching UTF-8 bytes from compiled HTML");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            return;
        }

        // The HTML is handed to the WebView base64-encoded
        String encodedHtml = Base64.encodeToString(data, Base64.DEFAULT);

        WebView webView = findViewById(R.id.web_view);

        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as true whatever happened, because by the time state is saved onCreate has
        // already sent the event or finished.
        outState.putBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, true);
    }

    private String loadTemplate() throws IOException {
        InputStream stream = getAssets().open("Template.html");

        int size = stream.available();
        byte[] buffer = new byte[size];
        stream.read(buffer);
        stream.close();

        return new String(buffer, "UTF-8");
    }
}
