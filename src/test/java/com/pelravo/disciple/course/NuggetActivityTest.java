package com.pelravo.disciple.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.pelravo.disciple.PaywallActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.pelravo.disciple.truthencounterlists.TruthEncounterListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NuggetActivity's links. The Course screen is never shown here, so the user starts without full
 * access.
 */
@RunWith(RobolectricTestRunner.class)
public class NuggetActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set afresh before each test from a newly built activity.
     */
    private WebView mWebView;

    @Before
    public void openNugget() {
        Intent intent = new Intent(mApp, NuggetActivity.class).putExtra(NuggetActivity.EXTRA_KEY_NUGGET_ID, 202);
        mWebView = Robolectric.buildActivity(NuggetActivity.class, intent).setup().get().findViewById(R.id.web_view);
    }

    private Intent follow(String url) {
        // Asserts the link was consumed and not loaded in the page, then takes the next started
        // intent, which is null if nothing was opened.
        assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, url));
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void linksRouteByKind() {
        Intent video = follow("disciple://app/videos/DISCIPLESHIP_COURSE_1");
        assertEquals(VideoPlayerActivity.class.getName(), target(video));
        assertEquals("DISCIPLESHIP_COURSE_1", video.getStringExtra("video_id"));

        // The last path segment becomes the list id extra, so ".../2" opens list 2.
        Intent list = follow("disciple://app/truth_encounter_lists/2");
        assertEquals(TruthEncounterListActivity.class.getName(), target(list));
        assertEquals(2, list.getIntExtra(TruthEncounterListActivity.EXTRA_KEY_TRUTH_ENCOUNTER_LIST_ID, 0));

        Intent facebook = follow("disciple://app/facebook");
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(mApp.getString(R.string.facebook_group_url), facebook.getDataString());

        // A plain web link is passed on unchanged as the data of a view intent.
        assertEquals("https://example.org", follow("https://example.org").getDataString());

        // A video in neither a session nor an extra opens nothing.
        assertNull(follow("disciple://app/videos/UNKNOWN"));
    }

    @Test
    public void paywalledVideosNeedFullAccess() {
        // DISCIPLESHIP_COURSE_3 and DISCIPLESHIP_EXTRA_2 are both behind the paywall while no
        // token is stored.
        assertEquals(PaywallActivity.class.getName(), target(follow("disciple://app/videos/DISCIPLESHIP_COURSE_3")));
        assertEquals(PaywallActivity.class.getName(), target(follow("disciple://app/videos/DISCIPLESHIP_EXTRA_2")));

        // Once a token is stored, the paywalled extra opens the player, and the intent carries
        // that token.
        new UserStore(mApp).setToken("YOUR_DISCIPLE_VIDEO_TOKEN");
        Intent video = follow("disciple://app/videos/DISCIPLESHIP_EXTRA_2");
        assertEquals(VideoPlayerActivity.class.getName(), target(video));
        assertEquals("YOUR_DISCIPLE_VIDEO_TOKEN", video.getStringExtra("token"));
    }
}
