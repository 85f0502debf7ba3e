/*
 * Screen for picking verses from one chapter and handing them back to the caller. onCreate reads
 * the book and chapter from the launching intent, loads that chapter's verses, restores any verse
 * numbers kept in saved state, and shows one checkable row per verse. Each tap toggles a verse in
 * both the row model and the sorted set of verse numbers, then refreshes the button label from
 * that set. Pressing the button returns the book, the chapter and the ascending verse numbers as
 * an OK result and closes the screen.
 */
package com.pelravo.disciple.bible;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class VerseSelectionActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String EXTRA_BOOK_KEY = "book";
    public static final String EXTRA_CHAPTER_KEY = "chapter";
    public static final String EXTRA_VERSES_KEY = "verses";

    /**
     * Row models in list order; the adapter's array is filled from this list, so both hold the
     * same BibleVerseSelection objects and a flag changed here shows on the next bind.
     */
    private ArrayList<BibleVerseSelection> mSelections = new ArrayList<>();
    /**
     * Verse numbers currently chosen; the TreeSet keeps them unique and ascending, which is the
     * order they are saved and returned in.
     */
    private TreeSet<Integer> mSelectedVerses = new TreeSet<>();

    private BibleBook mBook;
    private Integer mChapter;

    private String TAG = "VerseSelectionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_selection);

        // Any exception during setup, such as missing extras, is only logged, and the list and
        // button wiring that had not yet run is skipped.
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            mBook = (BibleBook)extras.get(EXTRA_BOOK_KEY);
            // Defaults to 0 when the intent has no chapter extra.
            mChapter = intent.getIntExtra(EXTRA_CHAPTER_KEY, 0);

            setTitle(mBook.bookName() + " " + Integer.toString(mChapter));

            BibleStore store = new BibleStore(this);

            BibleVerse[] verses = store.getVerses(mBook, mChapter);

            // Selections are restored before the rows are built, so rows come back checked after
            // the activity is recreated.
            if (savedInstanceState != null) {
                ArrayList<Integer> savedVerses = savedInstanceState.getIntegerArrayList(EXTRA_VERSES_KEY);

                if (savedVerses != null) {
                    for (int verse : savedVerses) {
                        mSelectedVerses.add(verse);
                    }
                }
            }

            for (BibleVerse verse : verses) {
                BibleVerseSelection selection = new BibleVerseSelection();

                selection.verse = verse;
                selection.isSelected = mSelectedVerses.contains(verse.getVerse());

                mSelections.add(selection);
            }

            BibleVerseSelection[] arr = new BibleVerseSelection[mSelections.size()];
            mSelections.toArray(arr);

            VersesAdapter adapter = new VersesAdapter(this, R.layout.verse_selection_list_item, arr);

            ListView list = findViewById(R.id.verses_list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);

            Button addButton = findViewById(R.id.add_verses_button);
            addButton.setOnClickListener(this);

            toggleButton();
        } catch (Exception e) {
          Log.d(TAG, "onCreate: " + e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putIntegerArrayList(EXTRA_VERSES_KEY, selectionsToIntegerArrayList());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CheckedTextView checkedTextView = view.findViewById(R.id.checked_text_view);

        // The verse number is taken as position plus one, so position 0 is verse 1; this stays in
        // step with mSelectedVerses only while the chapter's verses are listed in order starting
        // at verse 1.
        Integer number = i + 1;

        BibleVerseSelection selection = mSelections.get(i);

        if (mSelectedVerses.contains(number)) {
            selection.isSelected = false;
            mSelectedVerses.remove(number);

            // The row's view is updated as well as the model, so the checkmark changes without
            // rebinding the row.
            checkedTextView.setChecked(false);
        } else {
            selection.isSelected = true;
            mSelectedVerses.add(number);

            checkedTextView.setChecked(true);
        }

        toggleButton();
    }

    private void toggleButton() {
        Button button = findViewById(R.id.add_verses_button);

        // The button is enabled only while at least one verse is chosen, and its label then
        // describes the chosen verses as a reference.
        if (mSelectedVerses.size() > 0) {
            button.setEnabled(true);

            BibleReference reference = new BibleReference(mBook, mChapter, mSelectedVerses);
            String replacementText = getString(R.string.add_verses_button_prefix) + " " + reference.description();
            button.setText(replacementText);
        } else {
            button.setEnabled(false);

            String replacementText = getString(R.string.add_verses_button_disabled_text);
            button.setText(replacementText);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BOOK_KEY, mBook);
        intent.putExtra(EXTRA_CHAPTER_KEY, mChapter);
        // Verses go back as an ascending ArrayList copied from the sorted set, with the book and
        // chapter passed back unchanged.
        intent.putExtra(EXTRA_VERSES_KEY, selectionsToIntegerArrayList());

        setResult(RESULT_OK, intent);
        finish();
    }

    private ArrayList<Integer> selectionsToIntegerArrayList() {
        ArrayList<Integer> res = new ArrayList<>();

        for (int s : mSelectedVerses) {
            res.add(s);
        }

        return res;
    }
}
