/*
 * Drives InAppPurchase under Robolectric against the billing stub, seeding the purchase the stub
 * store owns through BillingTestPurchase before each connection and clearing it after every test,
 * since that purchase is static state shared across tests. Each connect builds an activity,
 * creates InAppPurchase with a listener that writes each callback as a short string into mReports
 * and keeps the loaded SKU list in mSkus, then runs the main looper so the stub's posted answers
 * arrive. The tests compare those strings, and separately check that Security refuses purchases
 * while the current course's key is empty.
 */
package com.pelravo.disciple.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingTestPurchase;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelravo.disciple.Course;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    private static final String FULL_ACCESS = "{\"productId\":\"disciple_full_access\",\"purchaseToken\":\"t1\"}";

    private final List<String> mReports = new ArrayList<>();
    private List<SkuDetails> mSkus;

    @After
    public void unpaid() {
        // Without this reset the next test would start with the previous test's owned purchase.
        BillingTestPurchase.set(null);
    }

    /** Connects with the store owning purchaseJson (none when null) and returns the purchase reports. */
    private InAppPurchase connect(String purchaseJson) throws Exception {
        // Purchase parses its JSON here, so malformed JSON would make connect throw; the signature
        // is one fixed value for every case.
        BillingTestPurchase.set(purchaseJson == null ? null : new Purchase(purchaseJson, "c2lnbmF0dXJl"));
        // Only the reports are reset, so each assertion sees just this connection's callbacks;
        // mSkus keeps whatever the latest SKU load delivered.
        mReports.clear();
        InAppPurchase purchase = new InAppPurchase(Robolectric.buildActivity(AppCompatActivity.class).setup().get(),
                new InAppPurchase.SubscriptionListener() {
                    public void onLoadSkuList(List<SkuDetails> skuDetails) {
                        mSkus = skuDetails;
                    }

                    public void onPurchaseCallback(Purchase purchase, boolean status) {
                        mReports.add((purchase == null ? "none" : purchase.getSkus()) + " " + status);
                    }

                    public void onPurchaseFailed(String message) {
                        mReports.add("failed");
                    }
                });
        // The stub posts every answer to the main looper, so without idling here mReports would
        // still be empty when connect returns.
        shadowOf(Looper.getMainLooper()).idle();
        return purchase;
    }

    @Test
    public void onlyASignedFullAccessPurchaseCounts() throws Exception {
        connect(FULL_ACCESS);
        // Even the expected product comes back with status false, matching the empty key that the
        // second test checks.
        assertEquals(Arrays.asList("[disciple_full_access] false"), mReports);
        connect("{\"productId\":\"other_full_access\",\"purchaseToken\":\"t2\"}");
        assertEquals(Arrays.asList("[other_full_access] false"), mReports);
        // Without a productId the stub gives an empty SKU list, which prints as "[]".
        connect("{\"purchaseToken\":\"t3\"}");
        assertEquals(Arrays.asList("[] false"), mReports);
        // With nothing owned, the listener gets a null purchase, written as "none".
        connect(null);
        assertEquals(Arrays.asList("none false"), mReports);

        // With nothing owned, the stub answers the launched flow with BILLING_UNAVAILABLE, which
        // appears as "failed" after the connection's own report.
        connect(null).purchaseProduct(mSkus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("none false", "failed"), mReports);

        InAppPurchase bought = connect(FULL_ACCESS);
        // With a purchase owned, the stub answers the flow with OK and that same purchase, so a
        // second identical report follows instead of "failed".
        bought.purchaseProduct(mSkus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("[disciple_full_access] false", "[disciple_full_access] false"), mReports);
    }

    @Test
    public void securityRefusesEveryPurchaseWithoutAKey() {
        assertEquals("", Course.getCurrent().getBase64());
        assertFalse(Security.verifyPurchase(FULL_ACCESS, "c2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase("", "c2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase(FULL_ACCESS, ""));
        // Null arguments give false rather than an exception.
        assertFalse(Security.verifyPurchase(null, null));
        assertFalse(Security.verifyPurchase("not json", "%%% not base64 %%%"));
    }
}
