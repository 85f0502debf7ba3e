/*
 * Tests the devotionals sync adapter against local HTTP servers. serve keeps the server and points
 * the "ficmuk.api.url" property at it, and tearDown clears the property and stops the server. sync
 * calls onPerformSync directly on the test thread with a fixed account, the devotionals authority
 * and an empty bundle. The tests cover the manifest wiring of the sync service, authenticator and
 * provider. They also cover how a sync merges pages into DevotionalsStore and when paging stops,
 * and how the stored delta moves.
 */
package com.pelravo.disciple.devotionals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.pelravo.disciple.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevotionalsSyncTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DevotionalsStore mStore = new DevotionalsStore(mContext);
    /**
     * Null until serve is called, which is why tearDown checks it before stopping.
     */
    private HttpServer mServer;

    @After
    public void tearDown() {
        System.clearProperty("ficmuk.api.url");
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private void serve(HttpServer server) {
        mServer = server;
        System.setProperty("ficmuk.api.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    private void sync() {
        new DevotionalsSyncAdapter(mContext, true).onPerformSync(new Account("account", "www.ficm.org.uk"), Bundle.EMPTY,
                mContext.getString(R.string.devotionals_sync_content_authority), null, new SyncResult());
    }

    /**
     * Builds one post's JSON. The LocalDate prints as yyyy-MM-dd, and `change` is the value the
     * server reports for that post.
     */
    private static String post(int id, String title, LocalDate date, int change) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"body\":\"<h2>" + title + "</h2><p>Text</p>\",\"date\":\""
                + date + "\",\"url\":\"http://localhost/" + id + "\",\"change\":" + change + "}";
    }

    @Test
    public void systemFindsSyncServiceAuthenticatorAndProvider() throws Exception {
        // Binding with the SyncAdapter action must return the system sync adapter binder, which
        // the descriptor proves.
        IBinder binder = Robolectric.buildService(DevotionalsSyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        assertEquals("android.content.ISyncAdapter", binder.getInterfaceDescriptor());

        PackageManager packageManager = mContext.getPackageManager();
        String authority = mContext.getString(R.string.devotionals_sync_content_authority);

        // Exactly one service in this package answers the SyncAdapter action, and its meta-data
        // names the syncadapter XML.
        List<ResolveInfo> sync = packageManager.queryIntentServices(new Intent("android.content.SyncAdapter").setPackage(mContext.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, sync.size());
        assertEquals(DevotionalsSyncService.class.getName(), sync.get(0).serviceInfo.name);
        assertEquals(R.xml.syncadapter, sync.get(0).serviceInfo.metaData.getInt("android.content.SyncAdapter"));

        List<ResolveInfo> auth = packageManager.queryIntentServices(new Intent("android.accounts.AccountAuthenticator").setPackage(mContext.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(DevotionalsAuthenticatorService.class.getName(), auth.get(0).serviceInfo.name);
        assertEquals(R.xml.authenticator, auth.get(0).serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator"));

        // The sync authority must resolve to the stub content provider.
        assertEquals(DevotionalsStubProvider.class.getName(), packageManager.resolveContentProvider(authority, 0).name);
    }

    @Test
    public void syncRemovesDeletedPagesThroughChangesAndKeepsStoreOnError() throws Exception {
        LocalDate today = LocalDate.now();
        Path data = Files.createTempFile("api-data", ".json");
        // Three posts with per_page 2 make the stub serve more than one page. The change values
        // are 3, 1 and 7.
        Files.writeString(data, "{\"tokens\":[],\"videos\":{},\"per_page\":2,\"devotionals\":["
                + post(1, "One", today.minusDays(2), 3) + "," + post(2, "Two", today.minusDays(1), 1) + ","
                + post(3, "Three", today, 7) + "]}");
        serve(stubserver.ApiServer.start(0, data));
        // Id 1 is stored with a stale title and marked read. Id 9 is not on the server.
        mStore.upsertRecords(Arrays.asList(new Devotional(1, "Stale", "", new Date(), ""), new Devotional(9, "Deleted", "", new Date(), "")));
        mStore.markDevotionalRead(mStore.getDevotional(1));

        sync();

        // The sync removes id 9, replaces id 1's title while keeping its read mark, and lists the
        // newest date first. The stored delta ends at 7, which is post 3's change value.
        assertNull(mStore.getDevotional(9));
        List<String> titles = new ArrayList<>();
        for (Devotional devotional : mStore.getDevotionals()) {
            titles.add(devotional.getTitle());
        }
        assertEquals(Arrays.asList("Three", "Two", "One"), titles);
        assertTrue(mStore.devotionalIsRead(mStore.getDevotional(1)));
        assertEquals(7, mStore.getSyncDelta());

        // A server error (here: no such endpoint) leaves the store as it was.
        mStore.upsertRecords(Arrays.asList(new Devotional(9, "Local", "", new Date(), "")));
        // Appending "gone/" sends the next requests to an endpoint that does not exist.
        System.setProperty("ficmuk.api.url", System.getProperty("ficmuk.api.url") + "gone/");
        sync();
        assertNotNull(mStore.getDevotional(9));
        // Four entries: the three synced posts plus the re-added id 9. The delta stays at 7.
        assertEquals(4, mStore.getDevotionals().size());
        assertEquals(7, mStore.getSyncDelta());
        Files.delete(data);
    }

    @Test
    public void syncLoopStopsOnTotalOrEmptyPage() throws Exception {
        // The entries answer the requests that carry a query, in order. A null entry makes the
        // handler answer 500.
        String[] pages = {
            "{\"total\":2,\"page\":1,\"per_page\":2,\"delta\":8,\"posts\":[" + post(1, "A", LocalDate.now(), 0) + "," + post(2, "B", LocalDate.now(), 0) + "]}",
            "{\"total\":9,\"page\":1,\"per_page\":2,\"delta\":10,\"posts\":[" + post(3, "C", LocalDate.now(), 0) + "]}",
            "{\"total\":9,\"page\":2,\"per_page\":2,\"delta\":12,\"posts\":[" + post(4, "D", LocalDate.now(), 0) + "]}",
            "{\"total\":9,\"page\":3,\"per_page\":2,\"delta\":12,\"posts\":[]}",
            "{\"total\":3,\"page\":1,\"per_page\":2,\"delta\":14,\"posts\":[" + post(5, "E", LocalDate.now(), 0) + "]}",
            null,
        };
        List<String> queries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query != null) {
                queries.add(query);
            }
            // A request without a query gets an id list. Any other request gets the pages entry at
            // the count of queries received so far.
            String page = query == null ? "[1,2,3,4,5]" : pages[queries.size() - 1];
            byte[] body = (page == null ? "{\"message\":\"down\"}" : page).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(page == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        serve(server);
        // The first request must send this stored delta of 5.
        mStore.setSyncDelta(5);

        // Page 1 says total 2 and holds 2 posts, so the run stops after it and keeps its delta of
        // 8.
        sync();
        assertEquals(Arrays.asList("delta=5&page=1"), queries);
        assertEquals(8, mStore.getSyncDelta());

        // The stored delta goes with every page; only the first page's delta is kept.
        sync();
        assertEquals(Arrays.asList("delta=5&page=1", "delta=8&page=1", "delta=8&page=2", "delta=8&page=3"), queries);
        assertEquals(10, mStore.getSyncDelta());
        assertEquals(4, mStore.getDevotionals().size());

        // A failed later page keeps the old delta, so the next run fetches that page again.
        sync();
        assertEquals("delta=10&page=2", queries.get(queries.size() - 1));
        assertEquals(10, mStore.getSyncDelta());
    }
}
