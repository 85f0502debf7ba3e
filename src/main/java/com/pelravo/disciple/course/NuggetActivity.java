/*
 * Shows one nugget as HTML in a WebView and turns taps on in-app links into actions. onCreate
 * looks up the nugget by the id in the launching intent, along with all sessions and extras. It
 * records read analytics once per activity instance, fills an asset template with the nugget
 * content and loads it. Link taps go through the WebViewClient: "disciple" scheme paths open a
 * video, a truth encounter list or the group page, and anything else is handed to the system.
 * Playing a video first checks the session or extra owning that video id for a paywall.
 */
package com.pelravo.disciple.course;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.PaywallActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.pelravo.disciple.truthencounterlists.TruthEncounterListActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NuggetActivity extends AppCompatActivity {
    private static final String LOG_TAG = NuggetActivity.class.getName();

    /**
     * Intent extra keys that callers use to say which nugget to show and whether the launch came
     * from a notification.
     */
    public static final String EXTRA_KEY_NUGGET_ID = "nugget_id";
    public static final String EXTRA_KEY_OPENED_FROM_NOTIFICATION = "opened_from_notification";

    /**
     * Saved-state key marking that analytics were already sent, so a recreation such as after
     * rotation does not count the read again.
     */
    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";

    private List<Session> mSessions;
    private List<Extra> mExtras;

    private UserStore mUserStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nugget);

        mUserStore = new UserStore(this);

        Intent intent = getIntent();
        // A missing extra yields id 0, which is passed to the content store as is.
        int nuggetId = intent.getIntExtra(EXTRA_KEY_NUGGET_ID, 0);
        Nugget nugget;
        ContentStore contentStore = new ContentStore(this);

        try {
            NuggetWithSession nuggetWithSession = contentStore.nuggetWithId(nuggetId);
            nugget = nuggetWithSession.getNugget();

            mSessions = contentStore.getSessions();
            mExtras = contentStore.getExtras();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading nugget");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // Returning here leaves the empty layout on screen. nugget is unassigned at this
            // point, so nothing below may run.
            return; // Unrecoverable error; don't continue
        }

        // savedInstanceState is null on a fresh launch, so analytics are sent only then;
        // onSaveInstanceState always writes true for later recreations.
        boolean analyticsTracked = false;
        if (savedInstanceState != null) {
            analyticsTracked = savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED);
        }

        if (!analyticsTracked) {
            Analytics analytics = new Analytics(this);

            boolean openedFromNotification =
                    intent.getBooleanExtra(EXTRA_KEY_OPENED_FROM_NOTIFICATION, false);
            // A notification launch records two events: the notification open and the read itself.
            if (openedFromNotification) {
                analytics.trackNuggetOpenedFromNotification(nugget);
            }

            analytics.trackNuggetRead(nugget);
        }

        setTitle(nugget.getTitle());

        String htmlTemplate;
        try {
            htmlTemplate = loadTemplate();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error loading template");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return; // Unrecoverable error; don't continue
        }

        // The template is used as a format string, so its first %s receives the nugget content,
        // and any literal percent sign in the template must be written as %%.
        String html = String.format(htmlTemplate, nugget.getContent());

        byte[] htmlBytes;
        try {
            htmlBytes = html.getBytes("UTF-8");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error fetching UTF-8 bytes from compiled HTML");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return; // Unrecoverable error; don't continue
        }

        // Passing Base64 data with the "base64" encoding lets loadData take the HTML without
        // percent-escaping characters such as '#' or '%' that would otherwise be read as URL
        // syntax.
        String encodedHtml = Base64.encodeToString(htmlBytes, Base64.DEFAULT);

        WebView webView = findViewById(R.id.web_view);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every branch returns true, so the WebView itself never navigates away from the
                // nugget page.
                Uri uri = Uri.parse(url);
                String path = uri.getPath();

                if (uri.getScheme().equals("disciple")) {
                    if (path.startsWith("/videos/")) {
                        // The id is everything after the last slash, so a path /videos/42 gives
                        // video id "42".
                        String videoId = path.substring(path.lastIndexOf('/') + 1);
                        playVideo(videoId);

                        return true;
                    }

                    if (path.startsWith("/truth_encounter_lists/")) {
                        // The last path segment must be an integer: /truth_encounter_lists/7 opens
                        // list 7, while a non-numeric segment makes parseInt throw
                        // NumberFormatException.
                        int truthEncounterListId =
                                Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                        openTruthEncounterList(truthEncounterListId);

                        return true;
                    }

                    if (path.equals("/facebook")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.facebook_group_url)));
                        startActivity(intent);

                        return true;
                    }
                }

                // Fall back to trying to open the URL some other way (e.g. browser). It's possible
                // a user clicked a web link in their nugget.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    webView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app handles the URL, the tap is only logged.
                    Log.e(LOG_TAG, "No app opens " + url);
                }

                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, true);
    }

    private String loadTemplate() throws IOException {
        AssetManager assets = getAssets();
        // Template.html is read from the app's assets and decoded as UTF-8; the buffer is sized
        // from available() right after opening.
        InputStream stream = assets.open("Template.html");

        int size = stream.available();
        byte[] buffer = new byte[size];
        stream.read(buffer);
        stream.close();

        return new String(buffer, "UTF-8");
    }

    private void playVideo(String videoId) {
        boolean videoRequiresPayment;
        // Sessions are searched before extras, so if a video id appears in both, the session's
        // paywall flag is the one used.
        Session session = sessionWithVideoId(videoId);
        if (session == null) {
            // If the video doesn't belong to a session, its paywall status needs to be checked
            // against the appropriate extra.

            Extra extra = extraWithVideoId(videoId);
            if (extra == null) {
                // Failed to find video
                return;
            }

            videoRequiresPayment = extra.getPaywall();
        } else {
            videoRequiresPayment = session.getPaywall();
        }

        // Here only full access unlocks a paywalled video; the payment flag is not consulted.
        if (videoRequiresPayment) {
            boolean userHasFullAccess = mUserStore.getUserHasFullAccess();
            if (!userHasFullAccess) {
                presentPaywall();
                return;
            }
        }

        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_id", videoId);
        // The player is always titled with the teaser-video string, not the session or extra
        // title.
        intent.putExtra("title", this.getString(R.string.title_teaser_video));
        intent.putExtra("token", mUserStore.getToken());
        startActivity(intent);
    }

    private void openTruthEncounterList(int truthEncounterListId) {
        Intent intent = new Intent(this, TruthEncounterListActivity.class);
        intent.putExtra("truth_encounter_list_id", truthEncounterListId);
        startActivity(intent);
    }

    private void presentPaywall() {
        Intent intent = new Intent(this, PaywallActivity.class);
        startActivity(intent);
    }

    /**
     * Linear scan returning the first session whose video id equals the given one, or null when
     * none matches.
     */
    private Session sessionWithVideoId(String videoId) {
        for (Session session : mSessions) {
            if (session.getVideoId().equals(videoId)) {
                return session;
            }
        }

        // Failed to find session
        return null;
    }

    /**
     * Same first-match search over the extras, also returning null when none matches.
     */
    private Extra extraWithVideoId(String videoId) {
        for (Extra extra : mExtras) {
            if (extra.getVideoId().equals(videoId)) {
                return extra;
            }
        }

        // Failed to find extra
        return null;
    }
}
