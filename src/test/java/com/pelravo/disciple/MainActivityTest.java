/*
 * Robolectric tests that start MainActivity from a chosen intent and check which fragment fills
 * content_frame, whether the welcome dialog appears, that the Bible database file is written, and
 * that the paywall result sends the after-paywall intent only once the user has full access. The
 * start helper runs the main looper to idle, so fragment transactions committed in onCreate have
 * taken effect before any check.
 */
package com.pelravo.disciple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;


import com.pelravo.disciple.course.CourseFragment;
import com.pelravo.disciple.course.NuggetsActivity;
import com.pelravo.disciple.devotionals.DevotionalsFragment;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterFragment;
import com.pelravo.disciple.truthencounterlists.TruthEncounterListsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /**
     * Returns only the AndroidX manager's fragment; the Settings section lives in the platform
     * manager and is checked separately.
     */
    private static Object section(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void firstStartShowsCourseWelcomeAndInstallsBible() {
        MainActivity activity = start(intent());

        assertTrue(section(activity) instanceof CourseFragment);
        assertEquals("Course", activity.getTitle().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("welcome"));
        // A non-empty WEB.realm in the files directory shows that the Bible database was installed
        // on the fresh start.
        assertTrue(new File(activity.getFilesDir(), "WEB.realm").length() > 0);

        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getAdapter().getCount());

        // The click goes through the drawer's item listener to selectSection, and idling the
        // looper applies the committed transaction; position 2 is the truth encounter lists.
        drawer.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(activity) instanceof TruthEncounterListsFragment);

        drawer.performItemClick(null, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Settings removes the AndroidX section and puts the platform SettingsFragment in
        // its place.
        assertNull(section(activity));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);

        drawer.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(activity) instanceof DevotionalsFragment);
        // Leaving Settings removes the platform fragment again, so only one manager holds
        // content_frame.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void openViewPicksSectionAndSetupCompleteSkipsWelcome() {
        // Marked complete before the activity starts, because onCreate reads the flag once, on a
        // fresh start.
        new UserStore(RuntimeEnvironment.getApplication()).setSetupComplete();

        // open_view 1 maps to drawer position 3.
        MainActivity activity = start(intent().putExtra("open_view", 1));

        assertTrue(section(activity) instanceof StrongholdBusterFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("welcome"));
    }

    @Test
    public void paywallResultSendsPendingIntentOnlyWithFullAccess() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent afterPaywall = PendingIntent.getActivity(app, 1,
                new Intent(app, NuggetsActivity.class), PendingIntent.FLAG_IMMUTABLE);
        MainActivity activity = start(intent().putExtra("open_view", 1).putExtra("open_paywall", true)
                .putExtra("after_paywall_pending_intent", afterPaywall));

        ShadowActivity.IntentForResult paywall = shadowOf(activity).getNextStartedActivityForResult();
        // The paywall launch is also recorded as the application's next started activity; reading
        // it here takes it off the queue, so the null check below sees only what the result
        // triggers.
        assertEquals(PaywallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A result while the user lacks full access must start nothing.
        shadowOf(activity).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // After a token is stored the store reports full access, so the same cancelled result now
        // sends the pending intent, which starts NuggetsActivity.
        new UserStore(app).setToken("token");
        shadowOf(activity).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NuggetsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
