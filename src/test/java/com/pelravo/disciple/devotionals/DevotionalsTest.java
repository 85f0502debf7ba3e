/*
 * Robolectric tests for the devotionals feature, covering the store, the list in the main
 * activity, the reading screen and the HTML formatter. Each test seeds a DevotionalsStore with
 * dates shifted from the current clock. The tests then check which records the list shows and in
 * what order, which rows carry the unread marker, and what the reading screen loads into its
 * WebView. The store test also covers upserts that repeat an id, lookup by calendar day, and
 * deletion driven by an id array. The formatter test pins the exact output for one body.
 */
package com.pelravo.disciple.devotionals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelravo.disciple.MainActivity;
import com.pelravo.disciple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevotionalsTest {

    /**
     * The store is built on the same application the activities run in, so records written here
     * are the ones the screens show.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DevotionalsStore mStore = new DevotionalsStore(mContext);

    /**
     * Adds months first, then days, keeping the current time of day; for example, shifted(-2, 0)
     * is two months before now, and Calendar rolls any overflow into the next field.
     */
    private static Date shifted(int months, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Each body opens with an h2 repeating the title, which lets the reading-screen test check
     * that the body heading is dropped.
     */
    private static Devotional devotional(int id, String title, Date date) {
        return new Devotional(id, title, "<h2>" + title + "</h2>\n<p>Body of " + title + "</p>", date, "http://localhost/" + id);
    }

    /**
     * getChildAt indexes only the rows on screen, so position matches the adapter position only
     * while the list sits at its top.
     */
    private static int marker(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.devotional_unread_indicator).getVisibility();
    }

    @Test
    public void devotionalsSectionListsAndOpensDevotional() {
        // Record 3 lies two months back, outside the list's window, so only 2 and 1 should appear;
        // 1 is then marked read.
        mStore.upsertRecords(Arrays.asList(devotional(1, "Earlier", shifted(0, -3)),
                devotional(2, "Latest", new Date()), devotional(3, "Old", shifted(-2, 0))));
        mStore.markDevotionalRead(mStore.getDevotional(1));

        // With extra open_view set to 2, the main activity opens on the section whose title is
        // checked below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mContext, MainActivity.class).putExtra("open_view", 2)).setup();
        // Runs queued main-looper work so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.get().findViewById(R.id.devotionals_list);
        assertEquals("Devotionals", main.get().getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        // The newest record comes first: id 2 (today) before id 1 (three days ago).
        assertEquals(2, list.getAdapter().getItemId(0));
        assertEquals(1, list.getAdapter().getItemId(1));
        assertEquals(View.VISIBLE, marker(list, 0));
        assertEquals(View.INVISIBLE, marker(list, 1));

        // The id argument 2 matches the adapter's id for position 0.
        list.performItemClick(null, 0, 2);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DevotionalActivity.class.getName(), intent.getComponent().getClassName());
        DevotionalActivity activity = Robolectric.buildActivity(DevotionalActivity.class, intent).setup().get();
        assertEquals("Latest", activity.getTitle().toString());
        // The WebView data is Base64-encoded, so it is decoded as UTF-8 before the page text is
        // checked.
        String html = new String(Base64.decode(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadData().data,
                Base64.DEFAULT), StandardCharsets.UTF_8);
        // The header pairs the title in an h1 with today's date in the default date format, while
        // the body's own h2 title is removed.
        assertTrue(html.contains("<h1>Latest</h1><span class=\"date\">" + DateFormat.getDateInstance().format(new Date()) + "</span>"));
        assertTrue(html.contains("<p>Body of Latest</p>"));
        assertFalse(html.contains("<h2>"));

        // Opening devotional 2 marked it read; the pause and resume cycle refreshes the rows, so
        // the first row's marker is now hidden.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, marker(list, 0));

        // A sync after the list was built does not change what a tap opens.
        mStore.upsertRecords(Arrays.asList(devotional(4, "Synced", shifted(0, -1))));
        // A freshly built list would order the records 2, 4, 1 and put record 4 at position 1, yet
        // the tap still opens id 1.
        list.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(main.get()).getNextStartedActivity().getIntExtra(DevotionalActivity.EXTRA_KEY_DEVOTIONAL_ID, 0));

        // A row whose devotional a sync removed while the list was on screen closes its screen.
        mStore.removeDeletedRecords(new int[] {2, 4});
        // Ids missing from the array are deleted, so record 1 goes while its row still shows, and
        // the reading screen started for it finishes.
        list.performItemClick(null, 1, 1);
        assertTrue(Robolectric.buildActivity(DevotionalActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().get().isFinishing());
    }

    @Test
    public void storeKeepsReadMarkersRemovesDeletedAndShowsLastMonth() {
        // Of the four records, only "Today" and "Within" (one month back plus a day) fall inside
        // the shown window: "Tomorrow" is in the future and "Before" is one day too old.
        mStore.upsertRecords(Arrays.asList(devotional(1, "Today", new Date()), devotional(2, "Tomorrow", shifted(0, 1)),
                devotional(3, "Within", shifted(-1, 1)), devotional(4, "Before", shifted(-1, -1))));
        mStore.markDevotionalRead(mStore.getDevotional(1));

        // Both entries share id 1 in one batch; the later one wins, and the read marker set before
        // survives the upsert.
        mStore.upsertRecords(Arrays.asList(devotional(1, "Renamed", new Date()), devotional(1, "Final", new Date())));
        assertEquals("Final", mStore.getDevotional(1).getTitle());
        assertTrue(mStore.devotionalIsRead(mStore.getDevotional(1)));
        assertFalse(mStore.devotionalIsRead(mStore.getDevotional(3)));

        List<Devotional> shown = mStore.getDevotionals();
        assertEquals(2, shown.size());
        assertEquals(1, shown.get(0).getId());
        assertEquals(3, shown.get(1).getId());

        // At 23:00 tomorrow, the lookup still finds id 2, which is dated tomorrow at the current
        // clock time, so the match is by calendar day; the following day finds nothing.
        Calendar tomorrowEvening = Calendar.getInstance();
        tomorrowEvening.setTime(shifted(0, 1));
        tomorrowEvening.set(Calendar.HOUR_OF_DAY, 23);
        assertEquals(2, mStore.devotionalForDate(tomorrowEvening).getId());
        tomorrowEvening.add(Calendar.DATE, 1);
        assertNull(mStore.devotionalForDate(tomorrowEvening));

        // The array lists the ids to keep: 1 and 4 are deleted, 2 and 3 stay, and the unknown 7 is
        // ignored.
        mStore.removeDeletedRecords(new int[] {2, 3, 7});
        assertNull(mStore.getDevotional(1));
        assertNull(mStore.getDevotional(4));
        assertEquals("Tomorrow", mStore.getDevotional(2).getTitle());
        // An empty keep list deletes everything left, including 3.
        mStore.removeDeletedRecords(new int[0]);
        assertNull(mStore.getDevotional(3));
    }

    @Test
    public void formatterShowsHeaderAndStripsBodyTitles() {
        // The h1 through h4 headings are removed together with their text, while the h5 and the
        // newlines around each removed heading stay; the header is built from the Devotional's
        // title and date, not from the body.
        String body = "<h1>Title</h1>\n<p>One</p>\n<h4>Part</h4>\n<h5>Small</h5>\n<h2>A</h2><p>Two</p><h3>B</h3>";
        String html = new DevotionalFormatter(new Devotional(1, "Title", body, new Date(0), "")).toHTML();
        assertEquals("<header><h1>Title</h1><span class=\"date\">" + DateFormat.getDateInstance().format(new Date(0)) + "</span></header>"
                + "\n<p>One</p>\n\n<h5>Small</h5>\n<p>Two</p>", html);
    }
}
