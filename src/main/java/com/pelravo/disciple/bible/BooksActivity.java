/*
 * Shows every book name in a list; tapping one opens ChaptersActivity for that book and waits for
 * its result. An OK result, with its data, is passed straight on to this activity's own caller
 * before it closes, so a pick made further down the chain returns through here.
 */
package com.pelravo.disciple.bible;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.R;

import java.util.ArrayList;

public class BooksActivity extends AppCompatActivity {

    /**
     * Only needs to be distinct among this activity's own requests; ChaptersActivity uses 0 for
     * its own.
     */
    private static final int CHAPTERS_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);

        // Final so the anonymous click listener can capture it.
        final BibleBook[] books = BibleBook.allBooks();
        ArrayList<String> bookNamesList = new ArrayList<>();
        for (BibleBook book : books) {
            bookNamesList.add(book.bookName());
        }
        String[] bookNames = new String[bookNamesList.size()];
        bookNamesList.toArray(bookNames);

        ListView booksListView = findViewById(R.id.books_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, bookNames);
        booksListView.setAdapter(adapter);

        // Needed because inside the listener, this refers to the listener rather than the
        // activity.
        final BooksActivity activity = this;
        booksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Enums are Serializable, so the BibleBook itself travels as the extra and
                // ChaptersActivity casts it back.
                Intent intent = new Intent(activity, ChaptersActivity.class);
                // Position i matches the allBooks() order used for the labels.
                intent.putExtra(ChaptersActivity.EXTRA_BOOK_KEY, books[i]);
                startActivityForResult(intent, CHAPTERS_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHAPTERS_REQUEST_CODE) {
            // Canceled or other results leave the book list open for another pick.
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }
        }
    }
}
