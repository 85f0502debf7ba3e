/*
 * Robolectric tests for the stronghold buster feature, run against StrongholdBusterStore, the main
 * activity's section, the builder and edit screens, and the previous-busters screens. Helpers
 * create prepared busters directly through the store and backdate them inside a Realm transaction.
 * They also open the main activity on the section and flatten list rows into pipe-separated text
 * for regex checks. The screen tests follow the flow builder, section, edit, then previous,
 * handing activity results back by hand. The store tests pin which buster counts as current or
 * previous, how the day number follows completed dates, and that reference positions stay
 * contiguous. Every test reads alarms through one shadow AlarmManager.
 */
package com.pelravo.disciple.strongholdbuster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelravo.disciple.MainActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.pelravo.disciple.bible.BibleBook;
import com.pelravo.disciple.bible.BibleReference;
import com.pelravo.disciple.bible.BibleStore;
import com.pelravo.disciple.bible.BooksActivity;
import com.pelravo.disciple.bible.VerseSet;
import com.pelravo.disciple.strongholdbuster.builder.StrongholdBusterBuilderActivity;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrongholdBusterTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final StrongholdBusterStore mStore = new StrongholdBusterStore(mApp);
    /**
     * Shadow of the application's AlarmManager, used to see whether a reminder alarm is scheduled
     * or cancelled.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through the same store calls the builder makes, adding two references, then moves
     * createdAt back; Realm only accepts changes to a managed object inside a write transaction.
     */
    private static StrongholdBuster prepared(StrongholdBusterStore store, String lie, int daysAgo) {
        StrongholdBuster buster = store.getNewStrongholdBuster();
        store.updateLie(buster, lie);
        store.updatePrayer(buster, "Truth for " + lie);
        store.addBibleReference(buster, new BibleReference(BibleBook.RUTH, 1, new VerseSet(16, 17)));
        store.addBibleReference(buster, new BibleReference(BibleBook.JUDE, 1, new VerseSet(24)));
        store.getRealm().beginTransaction();
        // The long literal keeps the product from overflowing an int: 90 days is 7,776,000,000 ms,
        // above the int maximum.
        buster.setCreatedAt(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        store.getRealm().commitTransaction();
        store.markStrongholdBusterPrepared(buster);
        return buster;
    }

    /**
     * Keeps the current time of day and shifts only the date.
     */
    private static Calendar daysFromNow(int days) {
        Calendar date = new GregorianCalendar();
        date.add(Calendar.DATE, days);
        return date;
    }

    /**
     * Builds the result intent that the builder and the verse editor receive back from
     * BooksActivity.
     */
    private static Intent picked(BibleBook book, int chapter, Integer... verses) {
        return new Intent().putExtra("book", book).putExtra("chapter", chapter)
                .putIntegerArrayListExtra("verses", new ArrayList<>(Arrays.asList(verses)));
    }

    /**
     * Clicks a button on the most recent AlertDialog, which in these tests is the confirmation
     * dialog.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private MainActivity openSection() {
        // Marking setup complete keeps the welcome dialog from opening over the section.
        new UserStore(mApp).setSetupComplete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mApp, MainActivity.class).putExtra("open_view", 1)).setup().get();
        idle();
        return main;
    }

    private static Menu menu(MainActivity main) {
        // A throwaway PopupMenu supplies a Menu; running the fragment's menu callbacks on it shows
        // which items it would make visible without an action bar.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.content_frame)).getMenu();
        StrongholdBusterFragment section = (StrongholdBusterFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        section.onCreateOptionsMenu(menu, main.getMenuInflater());
        section.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Depth-first walk that appends each TextView's text followed by a pipe.
     */
    private static String text(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The rows' texts, each marked * when it takes taps. */
    private static String rows(ListView list) {
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, including
            // rows that are not on screen.
            rows += (list.getAdapter().isEnabled(i) ? "*" : "") + text(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static void click(ListView list, int position) {
        // The built row is passed as the clicked view, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void builderFromBlankSlatePreparesBuster() {
        MainActivity main = openSection();
        // With no current buster, the blank slate shows and the edit action is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.stronghold_buster_blank_slate).getVisibility());
        assertFalse(menu(main).findItem(R.id.action_edit_stronghold_buster).isVisible());
        main.findViewById(R.id.stronghold_buster_open_builder_button).performClick();
        Intent builderIntent = shadowOf(main).getNextStartedActivity();
        StrongholdBusterBuilderActivity builder = Robolectric.buildActivity(StrongholdBusterBuilderActivity.class, builderIntent).setup().get();
        idle();
        StrongholdBuster buster = builder.getStrongholdBuster();
        Button next = builder.findViewById(R.id.stronghold_buster_builder_next_button);

        EditText lie = builder.findViewById(R.id.lie_text_field);
        // Text of only a space keeps Next disabled, so blank input counts as empty.
        lie.setText(" ");
        assertFalse(next.isEnabled());
        lie.setText("I am alone");
        assertTrue(next.isEnabled());
        next.performClick();
        idle();

        // On the verses step, Next stays disabled until at least one reference has been added.
        assertFalse(next.isEnabled());
        builder.findViewById(R.id.add_verses_button).performClick();
        Intent books = shadowOf(builder).getNextStartedActivity();
        assertEquals(BooksActivity.class.getName(), books.getComponent().getClassName());
        // Three picker results are delivered in turn, each appending one reference; afterwards,
        // removing row 1 drops the Jude reference.
        shadowOf(builder).receiveResult(books, Activity.RESULT_OK, picked(BibleBook.RUTH, 1, 16, 17));
        shadowOf(builder).receiveResult(books, Activity.RESULT_OK, picked(BibleBook.JUDE, 1, 24, 25));
        shadowOf(builder).receiveResult(books, Activity.RESULT_OK, picked(BibleBook.OBADIAH, 1, 3));
        idle();
        assertTrue(next.isEnabled());
        DragListView list = builder.findViewById(R.id.verses_list);
        list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove_verse_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Ruth 1:16-17, Obadiah 1:3]", references(buster));
        // A drag moves the row in the adapter, rebinds, then calls the listener VersesFragment set.
        list.getAdapter().changeItemPosition(0, 1);
        list.getAdapter().notifyDataSetChanged();
        ((DragListView.DragListListener) builder.getFragmentManager()
                .findFragmentById(R.id.stronghold_buster_builder_fragment_placeholder)).onItemDragEnded(0, 1);
        assertEquals("[Obadiah 1:3, Ruth 1:16-17]", references(buster));
        next.performClick();
        idle();

        EditText prayer = builder.findViewById(R.id.prayer_text_field);
        assertFalse(next.isEnabled());
        prayer.setText("I am never alone");
        assertTrue(next.isEnabled());
        next.performClick();
        idle();

        // Tapping row 0 and then row 1 opens the time picker; the alarm check formats the trigger
        // time with %tR as local HH:MM.
        ListView reminders = builder.findViewById(R.id.notifications_list);
        click(reminders, 0);
        click(reminders, 1);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(19, 45);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("19:45", String.format("%tR", mAlarms.getNextScheduledAlarm().getTriggerAtMs()));
        // The buster counts as prepared only after the last Next closes the builder and the main
        // activity gets its result.
        assertFalse(buster.getPrepared());
        next.performClick();

        assertTrue(builder.isFinishing());
        // The builder's own result code is handed to the main activity, which then switches from
        // the blank slate to the content.
        shadowOf(main).receiveResult(builderIntent, shadowOf(builder).getResultCode(), null);
        idle();
        assertTrue(buster.getPrepared());
        assertEquals(View.VISIBLE, main.findViewById(R.id.stronghold_buster_content).getVisibility());
        assertTrue(menu(main).findItem(R.id.action_edit_stronghold_buster).isVisible());
    }

    @Test
    public void sectionShowsBusterAndDayFortyEndsIt() {
        // Created 40 days ago with day 39 done yesterday, so today is day 40; the reminder alarm
        // is scheduled first so the test can see it cancelled.
        StrongholdBuster buster = prepared(mStore, "I am alone", 40);
        mStore.markDayComplete(buster, daysFromNow(-1), 39);
        mStore.setRemindersEnabled(buster, true);
        new StrongholdBusterNotificationManager(mApp).scheduleNotification(false);
        assertNotNull(mAlarms.getNextScheduledAlarm());

        MainActivity main = openSection();
        String rows = rows((ListView) main.findViewById(R.id.stronghold_buster_list_view));
        // (?s) lets .* run across line breaks inside the verse text.
        assertTrue(rows, rows.matches("(?s).*\\|THE LIE\\|I am alone\\|VERSES\\|Ruth 1:16-17\\|16 Ruth said.*  17 Where.*"
                + "\\|Jude 1:24\\|24 Now to him.*\\|PRAYER / DECLARATION\\|Truth for I am alone\\|"));
        View grid = main.findViewById(R.id.stronghold_buster_progress_view);
        Button done = main.findViewById(R.id.stronghold_buster_done_button);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(done.isEnabled());

        // Completing day 40 ends the buster: the button shows it is done, the progress grid gives
        // way to the done view, and reminders are switched off with their alarm cancelled.
        done.performClick();
        assertTrue(mStore.dayComplete(buster, 40));
        assertFalse(done.isEnabled());
        assertEquals("Today is done", done.getText().toString());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.stronghold_buster_done_view).getVisibility());
        assertFalse(buster.getRemindersEnabled());
        assertNull(mAlarms.getNextScheduledAlarm());
    }

    @Test
    public void editChangesAndStopDeletesCurrentBuster() {
        StrongholdBuster buster = prepared(mStore, "Nobody cares", 1);
        MainActivity main = openSection();
        // The edit item is sent through the options-panel path the activity uses for menu
        // selections.
        assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(main).findItem(R.id.action_edit_stronghold_buster)));
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        EditStrongholdBusterActivity edit = Robolectric.buildActivity(EditStrongholdBusterActivity.class, editIntent).setup().get();
        ListView items = edit.findViewById(R.id.edit_stronghold_buster_list_view);
        Activity[] screens = new Activity[4];
        Class<?>[] classes = {EditStrongholdBusterLieActivity.class, EditStrongholdBusterVersesActivity.class,
                EditStrongholdBusterPrayerActivity.class, EditStrongholdBusterNotificationsActivity.class};
        // Position 4 opens the previous busters, and positions 0 to 3 open one editor each; each
        // screen is kept alive so its edits reach the same buster.
        items.performItemClick(null, 4, 4);
        assertEquals(PreviousStrongholdBustersActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 4; i++) {
            items.performItemClick(null, i, i);
            Intent intent = shadowOf(edit).getNextStartedActivity();
            assertEquals(classes[i].getName(), intent.getComponent().getClassName());
            screens[i] = Robolectric.buildActivity(classes[i].asSubclass(Activity.class), intent).setup().get();
            idle();
        }

        ((EditText) screens[0].findViewById(R.id.lie_text_field)).setText("Nobody ever cares");
        // The lie is written to the buster as soon as the text changes, with no save step.
        assertEquals("Nobody ever cares", buster.getLie());
        DragListView verses = screens[1].findViewById(R.id.verses_list);
        // Removing row 0 drops Ruth; the verse added next goes to the end, after Jude.
        verses.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_verse_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        screens[1].findViewById(R.id.add_verses_button).performClick();
        shadowOf(screens[1]).receiveResult(shadowOf(screens[1]).getNextStartedActivity(), Activity.RESULT_OK, picked(BibleBook.PHILEMON, 1, 6, 7));
        assertEquals("[Jude 1:24, Philemon 1:6-7]", references(buster));
        ((EditText) screens[2].findViewById(R.id.prayer_text_field)).setText("God cares");
        assertEquals("God cares", buster.getPrayer());
        click((ListView) screens[3].findViewById(R.id.notifications_list), 0);
        assertNotNull(mAlarms.getNextScheduledAlarm());

        View stop = edit.findViewById(R.id.edit_stronghold_buster_stop_stronghold_buster);
        stop.performClick();
        // The negative answer keeps the buster, and only the positive answer deletes it, cancels
        // its alarm and closes the edit screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertSame(buster, mStore.getCurrentStrongholdBuster());
        stop.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(mStore.getCurrentStrongholdBuster());
        assertNull(mAlarms.getNextScheduledAlarm());
        assertTrue(edit.isFinishing());
        // Even a cancelled result makes the section show the blank slate again.
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.stronghold_buster_blank_slate).getVisibility());
    }

    @Test
    public void previousBustersListCompletedOnesAndOpenReadOnly() throws Exception {
        new BibleStore(mApp).installDatabase();
        // Two busters completed all 40 days and one is unfinished; the finished busters are
        // backdated to 90 and 45 days ago, with their last days marked 50 and 5 days back.
        mStore.markDayComplete(prepared(mStore, "I am worthless", 90), daysFromNow(-50), 40);
        mStore.markDayComplete(prepared(mStore, "I am alone", 45), daysFromNow(-5), 40);
        prepared(mStore, "Nobody cares", 2);

        PreviousStrongholdBustersActivity previous = Robolectric.buildActivity(PreviousStrongholdBustersActivity.class).setup().get();
        ListView list = previous.findViewById(R.id.previous_stronghold_busters_list);
        assertEquals("*I am alone|*I am worthless|", rows(list));

        list.performItemClick(null, 1, 1);
        PreviousStrongholdBusterActivity one = Robolectric.buildActivity(PreviousStrongholdBusterActivity.class,
                shadowOf(previous).getNextStartedActivity()).setup().get();
        String rows = rows((ListView) one.findViewById(R.id.stronghold_buster_list_view));
        // Unlike the section's regex, this one is anchored at the row start with THE LIE and has
        // no prayer heading before the prayer text.
        assertTrue(rows, rows.matches("(?s)THE LIE\\|I am worthless\\|VERSES\\|Ruth 1:16-17\\|16 Ruth.*\\|Jude 1:24\\|24 Now.*\\|Truth for I am worthless\\|"));
    }

    @Test
    public void currentIsUnfinishedElseNewestAndPreviousAreFinished() {
        StrongholdBuster draft = mStore.getNewStrongholdBuster();
        // The draft is unprepared, so it is not current, and asking for a new buster again returns
        // the same draft.
        assertEquals(1, draft.getId());
        assertSame(draft, mStore.getNewStrongholdBuster());
        assertNull(mStore.getCurrentStrongholdBuster());

        // prepared reuses the unprepared draft, so oldest is id 1, unfinished is 2 and newest is
        // 3.
        StrongholdBuster oldest = prepared(mStore, "A", 90);
        StrongholdBuster unfinished = prepared(mStore, "B", 60);
        StrongholdBuster newest = prepared(mStore, "C", 10);
        assertEquals(3, newest.getId());
        mStore.markDayComplete(oldest, daysFromNow(-50), 40);
        mStore.markDayComplete(newest, daysFromNow(-1), 40);
        // An unfinished buster is current even when a finished one was created later; previous
        // busters list the finished ones, newest first.
        assertSame(unfinished, mStore.getCurrentStrongholdBuster());
        assertArrayEquals(new StrongholdBuster[] {newest, oldest}, mStore.getPreviousStrongholdBusters());

        mStore.markDayComplete(unfinished, daysFromNow(-20), 40);
        // Once every buster is finished, the newest becomes current.
        assertSame(newest, mStore.getCurrentStrongholdBuster());

        mStore.deleteStrongholdBuster(newest);
        // After id 3 is deleted, the next new buster gets id 3 again.
        assertEquals(3, mStore.getNewStrongholdBuster().getId());
    }

    @Test
    public void currentDayFollowsTheCalendarDateOfTheLastCompletedDay() {
        StrongholdBuster buster = prepared(mStore, "A", 30);
        Calendar now = new GregorianCalendar();
        // A buster with no completed days is on day 1.
        assertEquals(1, mStore.getCurrentDay(buster, now));

        mStore.markDayComplete(buster, daysFromNow(-1), 4);
        // Day 4 was marked yesterday, so today moves on to day 5.
        assertEquals(5, mStore.getCurrentDay(buster, now));
        mStore.markDayComplete(buster, now, 5);
        mStore.markDayComplete(buster, daysFromNow(1), 5);
        // Marking day 5 a second time is dropped, so the list holds days 4 and 5, and day 5 keeps
        // today's date.
        assertEquals(2, buster.getCompleteDays().size());
        assertEquals(5, mStore.getCurrentDay(buster, now));
        // Day 5 is dated today, so the current day stays 5 today and becomes 6 tomorrow.
        assertEquals(6, mStore.getCurrentDay(buster, daysFromNow(1)));

        // Same day of the month a month ago, same date a year ago: other days.
        Calendar before = new GregorianCalendar();
        before.add(Calendar.MONTH, -1);
        mStore.markDayComplete(buster, before, 6);
        // Day 6, dated one month back, shares its day of the month with today but not the month,
        // so the current day moves on to 7; the year-ago mark below gives 8 the same way.
        assertEquals(7, mStore.getCurrentDay(buster, now));
        before = daysFromNow(0);
        before.add(Calendar.YEAR, -1);
        mStore.markDayComplete(buster, before, 7);
        assertEquals(8, mStore.getCurrentDay(buster, now));
    }

    /** The references in display order, after checking their positions run 0..n-1. */
    private String references(StrongholdBuster buster) {
        // Fails unless the stored positions, once sorted, are exactly 0, 1, ..., n-1 with no gaps
        // or repeats.
        List<Integer> positions = new ArrayList<>();
        for (StrongholdBusterBibleReference reference : buster.getBibleReferences()) {
            positions.add(reference.getPosition());
        }
        positions.sort(null);
        for (int i = 0; i < positions.size(); i++) {
            assertEquals(i, (int) positions.get(i));
        }
        List<String> descriptions = new ArrayList<>();
        // The descriptions come in the store's display order, not the Realm list order.
        for (BibleReference reference : mStore.bibleReferencesForStrongholdBuster(buster)) {
            descriptions.add(reference.description());
        }
        return descriptions.toString();
    }

    @Test
    public void referencesKeepContiguousPositionsThroughAddRemoveAndMove() {
        StrongholdBuster buster = mStore.getNewStrongholdBuster();
        for (int verse = 1; verse <= 5; verse++) {
            mStore.addBibleReference(buster, new BibleReference(BibleBook.JUDE, 1, new VerseSet(verse)));
        }
        // Removing index 1 drops verse 2 and shifts the later positions down by one.
        mStore.removeBibleReference(buster, 1);
        assertEquals("[Jude 1:1, Jude 1:3, Jude 1:4, Jude 1:5]", references(buster));
        // Moving index 0 to index 2 gives verses 3, 4, 1, 5; then moving index 3 to index 1 gives
        // 3, 5, 4, 1.
        mStore.moveBibleReference(buster, 0, 2);
        assertEquals("[Jude 1:3, Jude 1:4, Jude 1:1, Jude 1:5]", references(buster));
        mStore.moveBibleReference(buster, 3, 1);
        assertEquals("[Jude 1:3, Jude 1:5, Jude 1:4, Jude 1:1]", references(buster));
        mStore.removeBibleReference(buster, 3);
        // After the last reference is removed, the new one takes the freed position 3 at the end.
        mStore.addBibleReference(buster, new BibleReference(BibleBook.RUTH, 4, new VerseSet(13)));
        assertEquals("[Jude 1:3, Jude 1:5, Jude 1:4, Ruth 4:13]", references(buster));
    }
}
