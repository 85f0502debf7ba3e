/*
 * Robolectric tests of the Bible picker and of BibleStore's queries against the installed
 * database. installedStore() installs the database before any activity or query reads it. The
 * picker test walks BooksActivity, ChaptersActivity and VerseSelectionActivity by hand, building
 * each from the intent the previous one started, then hands each result back up the chain in
 * reverse order. verses() renders results as "bookId chapter:verse" so they can be compared as a
 * single string.
 */
package com.pelravo.disciple.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.pelravo.disciple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BibleTest {

    private static BibleStore installedStore() throws Exception {
        BibleStore store = new BibleStore(RuntimeEnvironment.getApplication());
        store.installDatabase();
        return store;
    }

    private static String verses(BibleVerse[] verses) {
        List<String> text = new ArrayList<>();
        for (BibleVerse verse : verses) {
            text.add(verse.getBookId() + " " + verse.getChapter() + ":" + verse.getVerse());
        }
        return text.toString();
    }

    @Test
    public void pickerReturnsBookChapterAndSortedVerses() throws Exception {
        // Only the installation matters here; the activities open their own access to the data.
        installedStore();
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class).setup().get();
        ((ListView) books.findViewById(R.id.books_list)).performItemClick(null, 7, 7);
        Intent chaptersIntent = shadowOf(books).getNextStartedActivity();
        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, chaptersIntent).setup().get();
        GridView grid = chapters.findViewById(R.id.chapters_grid_view);
        assertEquals(4, grid.getAdapter().getCount());

        // Position 1 is chapter 2; Ruth has 4 chapters in the installed data.
        grid.performItemClick(null, 1, 1);
        Intent versesIntent = shadowOf(chapters).getNextStartedActivity();
        VerseSelectionActivity selection = Robolectric.buildActivity(VerseSelectionActivity.class, versesIntent).setup().get();
        ListView verseList = selection.findViewById(R.id.verses_list);
        Button add = selection.findViewById(R.id.add_verses_button);
        assertEquals(23, verseList.getAdapter().getCount());
        assertFalse(add.isEnabled());
        // Clicks toggle selection: position 4 is clicked twice and ends unselected, leaving
        // positions 0, 1, 2 and 9, which are verses 1, 2, 3 and 10, shown as "2:1-3,10".
        for (int position : new int[] {4, 0, 2, 1, 4, 9}) {
            verseList.performItemClick(verseList.getAdapter().getView(position, null, verseList), position, position);
        }
        assertTrue(add.isEnabled());
        assertEquals("Add Ruth 2:1-3,10", add.getText().toString());
        add.performClick();

        // Results are delivered innermost first: the verse selection to the chapters screen, then
        // the chapters result to the books screen, which then finishes.
        shadowOf(chapters).receiveResult(versesIntent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        shadowOf(books).receiveResult(chaptersIntent, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        assertTrue(books.isFinishing());
        Intent result = shadowOf(books).getResultIntent();
        assertEquals(BibleBook.RUTH, result.getSerializableExtra("book"));
        assertEquals(2, result.getIntExtra("chapter", 0));
        assertEquals(Arrays.asList(1, 2, 3, 10), result.getIntegerArrayListExtra("verses"));
    }

    @Test
    public void descriptionJoinsRunsOfConsecutiveVersesAndEqualityComparesThem() {
        // The verses are sorted to 1,2,3,5,7,8 and runs are joined: 1-3, then 5, then 7-8. An
        // empty set leaves only "Book chapter", with no colon.
        assertEquals("Genesis 1:1-3,5,7-8", new BibleReference(BibleBook.GENESIS, 1, new VerseSet(8, 1, 3, 2, 5, 7)).description());
        assertEquals("Ruth 4:1,3,5", new BibleReference(BibleBook.RUTH, 4, new VerseSet(5, 3, 1)).description());
        assertEquals("Jude 1", new BibleReference(BibleBook.JUDE, 1, new VerseSet()).description());
        // Equality ignores the order in which verses were given but not which verses are in the
        // set.
        assertTrue(new BibleReference(BibleBook.RUTH, 4, new VerseSet(5, 3)).equals(new BibleReference(BibleBook.RUTH, 4, new VerseSet(3, 5))));
        assertFalse(new BibleReference(BibleBook.RUTH, 4, new VerseSet(5)).equals(new BibleReference(BibleBook.RUTH, 4, new VerseSet(3, 5))));
    }

    @Test
    public void storeCountsChaptersAndFindsOnlyTheReferencedVerses() throws Exception {
        BibleStore store = installedStore();
        assertEquals(4, store.numberOfChaptersInBook(BibleBook.RUTH));
        assertEquals(1, store.numberOfChaptersInBook(BibleBook.JUDE));
        // The installed data holds no Genesis chapters, so the count is 0 and the query below
        // returns nothing.
        assertEquals(0, store.numberOfChaptersInBook(BibleBook.GENESIS));

        // Results come back in verse order whatever order the set was given in, and Ruth's book id
        // is 8.
        assertEquals("[8 3:1, 8 3:2, 8 3:18]", verses(store.getVerses(new BibleReference(BibleBook.RUTH, 3, new VerseSet(18, 2, 1)))));
        // Verse 26 does not exist in Jude 1, so only verse 25 is returned.
        assertEquals("[65 1:25]", verses(store.getVerses(new BibleReference(BibleBook.JUDE, 1, new VerseSet(25, 26)))));
        assertEquals("[]", verses(store.getVerses(new BibleReference(BibleBook.GENESIS, 1, new VerseSet(1)))));
        // The chapter overload returns the whole chapter: Ruth 4 has 22 verses, the last numbered
        // 22.
        BibleVerse[] chapter = store.getVerses(BibleBook.RUTH, 4);
        assertEquals(22, chapter.length);
        assertEquals(22, chapter[21].getVerse());
    }
}
