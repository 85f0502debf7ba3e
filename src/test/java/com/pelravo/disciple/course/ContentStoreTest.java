/*
 * Tests ContentStore under Robolectric. It checks the order of sessions, the list with the
 * introduction left out, lookups by id that return null when nothing matches, and that a malformed
 * Content.json makes getSessions throw JSONException. For the malformed case, each bad JSON string
 * goes into a small zip whose only entry is assets/Content.json. That zip is loaded into a fresh
 * AssetManager by reflection and handed to a new store through a ContextWrapper.
 */
package com.pelravo.disciple.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final ContentStore mStore = new ContentStore(RuntimeEnvironment.getApplication());

    /**
     * Turns sessions into their numbers in list order, so one assertEquals compares a whole list.
     */
    private static List<Integer> numbers(List<Session> sessions) {
        List<Integer> result = new ArrayList<>();
        for (Session session : sessions) {
            result.add(session.getNumber());
        }
        return result;
    }

    @Test
    public void sessionsKeepFileOrderAndCanLeaveOutTheIntroduction() throws Exception {
        // Session 0 is the introduction. The second list keeps the same order with only that
        // session removed.
        assertEquals(List.of(0, 1, 2, 3, 4, 5), numbers(mStore.getSessions()));
        assertEquals(List.of(1, 2, 3, 4, 5), numbers(mStore.getSessionsWithoutIntroduction()));
    }

    @Test
    public void lookupsFindTheirItemOrReturnNull() throws Exception {
        // Nugget 302 is found together with its session, number 3. An id that matches nothing
        // gives null rather than throwing.
        NuggetWithSession found = mStore.nuggetWithId(302);
        assertEquals("Truth sets free", found.getNugget().getTitle());
        assertEquals(3, found.getSession().getNumber());
        assertNull(mStore.nuggetWithId(999));

        assertEquals("I am secure", mStore.truthEncounterListWithId(2).getTitle());
        assertNull(mStore.truthEncounterListWithId(99));
    }

    /**
     * A Content.json with a missing key or broken syntax throws instead of giving partial content.
     */
    @Test
    public void malformedFileThrows() throws Exception {
        // The first string is valid JSON with a session missing keys, and the second breaks off
        // inside the array, so both the key-missing path and the syntax path are covered.
        for (String json : new String[] {"{\"sessions\": [{\"index\": 0}]}", "{\"sessions\": ["}) {
            File apk = mFolder.newFile();
            // The try-with-resources closes the zip, so the archive is complete on disk before
            // addAssetPath reads it.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                out.putNextEntry(new ZipEntry("assets/Content.json"));
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            AssetManager assets = AssetManager.class.getConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
            // Only getAssets is overridden. Every other Context call still goes to the test
            // application.
            Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
                @Override
                public AssetManager getAssets() {
                    return assets;
                }
            };
            try {
                new ContentStore(context).getSessions();
                // This line is reached only when no exception was thrown, and the message names
                // the input that got through.
                fail(json);
            } catch (JSONException expected) {
            }
        }
    }
}
