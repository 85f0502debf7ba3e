/*
 * Robolectric tests of the purchase flow against a stub HTTP API server, started fresh for each
 * test. The app finds the server through the disciple.api.url system property, which is set before
 * each test and cleared after it. purchaseResult() feeds PurchaseActivity an activity result
 * carrying INAPP_PURCHASE_DATA JSON. The activity's server request runs on its own thread, so
 * waitFor() alternates sleeping and idling the main looper until the expected UI state appears.
 */
package com.pelravo.disciple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which is then read back from the server's
        // address.
        mServer = stubserver.ApiServer.start(0, Paths.get("stubs/server/api-data.json"));
        System.setProperty("disciple.api.url", "http://localhost:" + mServer.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        mServer.stop(0);
        System.clearProperty("disciple.api.url");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (the worker's request runs on its own thread). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times, 10 ms apart (about 10 s), and then fails through the assert
        // below if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static PurchaseActivity purchaseResult(int resultCode, String purchaseJson) {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // 1001 is the request code the activity's result handler is given; the JSON goes in the
        // extra it reads.
        shadowOf(activity).callOnActivityResult(1001, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseJson));
        return activity;
    }

    @Test
    public void extrasBuyButtonOpensPaywallThatTheStoreLeavesUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        idle();
        main.findViewById(R.id.extras_buy_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), intent.getComponent().getClassName());

        // The paywall is built from the exact intent MainActivity started, so its extras reach it.
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class, intent).setup().get();
        idle();
        Button buy = paywall.findViewById(R.id.paywall_purchase_button);
        View progress = paywall.findViewById(R.id.paywall_progress_bar);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("Buy full access for £9.99", buy.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        // Shown again so that the failure path must hide it.
        progress.setVisibility(View.VISIBLE);
        buy.performClick();
        idle();
        // The stub store leaves the purchase unpaid, so the progress bar ends hidden and the
        // button keeps its price label.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Buy full access for £9.99", buy.getText().toString());
    }

    @Test
    public void purchaseResultRegistersDeviceAndStoresToken() throws Exception {
        // Both productId and purchaseToken are present, so the device is registered with the
        // server.
        PurchaseActivity activity = purchaseResult(Activity.RESULT_OK, "{\"productId\":\"disciple_full_access\",\"purchaseToken\":\"p1\"}");
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(View.GONE, activity.findViewById(R.id.purchase_progress_bar).getVisibility());
        UserStore store = new UserStore(activity);
        assertTrue(store.getUserHasFullAccess());
        // The stored token is the one the server issued: it unlocks videos.
        assertTrue(new DiscipleAPIClient().getVideoURL(store.getToken(), "DISCIPLESHIP_COURSE_1").endsWith(".mp4"));
    }

    @Test
    public void refusedOrCancelledPurchaseShowsErrorUntilRetry() throws Exception {
        // JSON without a purchaseToken is refused, which shows the error view instead of
        // finishing.
        PurchaseActivity refused = purchaseResult(Activity.RESULT_OK, "{\"productId\":\"disciple_full_access\"}");
        View error = refused.findViewById(R.id.purchase_error_fragment);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(refused.isFinishing());
        assertEquals(View.GONE, refused.findViewById(R.id.purchase_progress_bar).getVisibility());
        assertNull(new UserStore(refused).getToken());
        // Retry hides the error view at once, without needing the looper to run.
        error.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, error.getVisibility());

        // A cancelled result shows the error immediately, with no server round trip to wait for.
        PurchaseActivity cancelled = purchaseResult(Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.purchase_error_fragment).getVisibility());
    }
}
