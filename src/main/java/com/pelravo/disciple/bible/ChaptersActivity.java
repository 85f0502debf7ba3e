/*
 * Shows a grid of chapter numbers for the book passed in the intent, with the count taken from
 * BibleStore, and opens VerseSelectionActivity for the tapped chapter. Like BooksActivity, it
 * forwards an OK result and its data to its own caller and finishes, so the choice travels back up
 * the chain.
 */
package com.pelravo.disciple.bible;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.R;

import java.util.ArrayList;

public class ChaptersActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {

    private static final int VERSES_REQUEST_CODE = 0;

    public static final String EXTRA_BOOK_KEY = "book";
    private BibleBook mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        // Expects the BibleBook extra under EXTRA_BOOK_KEY; the cast reads back the enum constant
        // that was put there.
        mBook = (BibleBook)getIntent().getExtras().get(EXTRA_BOOK_KEY);
        setTitle(mBook.bookName());

        GridView gridView = findViewById(R.id.chapters_grid_view);
        gridView.setOnItemClickListener(this);

        BibleStore bibleStore = new BibleStore(this);
        // A book with no stored verses gives 0, leaving the grid empty.
        int chaptersInBook = bibleStore.numberOfChaptersInBook(mBook);
        ArrayList<Integer> chapters = new ArrayList<>();
        // Chapters are listed as 1 to count, so grid position p always holds chapter p+1.
        for (int i = 1; i <= chaptersInBook; i++) {
            chapters.add(i);
        }
        Integer[] chapterArray = new Integer[chapters.size()];
        chapters.toArray(chapterArray);
        gridView.setAdapter(new ChaptersAdapter(this, R.layout.chapter_list_item, chapterArray));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is chapter 1, matching the 1-based list built in onCreate.
        int chapter = position + 1;
        Intent intent = new Intent(this, VerseSelectionActivity.class);
        intent.putExtra(VerseSelectionActivity.EXTRA_BOOK_KEY, mBook);
        intent.putExtra(VerseSelectionActivity.EXTRA_CHAPTER_KEY, chapter);

        startActivityForResult(intent, VERSES_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VERSES_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }
        }
    }
}
