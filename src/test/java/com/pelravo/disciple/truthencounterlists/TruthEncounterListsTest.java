/*
 * A Robolectric test of the key lists section, reached through drawer item 2 of the main activity.
 * It checks the list's three titles, opens the second one in TruthEncounterListActivity, and reads
 * the Base64-encoded page from that activity's WebView. It then reuses the same intent with an id
 * the store does not have, and checks that the activity closes.
 */
package com.pelravo.disciple.truthencounterlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelravo.disciple.MainActivity;
import com.pelravo.disciple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TruthEncounterListsTest {

    @Test
    public void keyListsShowTitlesAndOpenOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // Idling lets the drawer's section switch take effect before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = main.findViewById(R.id.key_lists_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("I am secure", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);

        Intent intent = shadowOf(main).getNextStartedActivity();
        TruthEncounterListActivity activity = Robolectric.buildActivity(TruthEncounterListActivity.class, intent).setup().get();
        assertEquals("I am secure", activity.getTitle().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        String html = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT),
                StandardCharsets.UTF_8);
        assertTrue(html.contains("<li>I am free from condemnation (Romans 8:1).</li>"));

        // A list the store cannot give closes the screen.
        intent.putExtra(TruthEncounterListActivity.EXTRA_KEY_TRUTH_ENCOUNTER_LIST_ID, 999);
        assertTrue(Robolectric.buildActivity(TruthEncounterListActivity.class, intent).setup().get().isFinishing());
    }
}
