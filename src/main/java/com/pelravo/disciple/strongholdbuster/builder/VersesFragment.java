/*
 * Shows and edits the verses step: the references stored for the current StrongholdBuster, each
 * paired with its verse text and a local stable id. The add button opens BooksActivity for a
 * result, and the returned book, chapter and verses become a reference saved to the store and
 * appended to the list. Removal asks for confirmation, then deletes by index from both the store
 * and the list, and a finished drag moves the reference in the store. After each change in count,
 * the blank slate shows when the list is empty and the host is told the count, which drives its
 * Next button. The host activity must implement both Callbacks and StrongholdBusterProvider.
 */
package com.pelravo.disciple.strongholdbuster.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelravo.disciple.R;
import com.pelravo.disciple.bible.BibleBook;
import com.pelravo.disciple.bible.BibleReference;
import com.pelravo.disciple.bible.BibleStore;
import com.pelravo.disciple.bible.BooksActivity;
import com.pelravo.disciple.bible.VerseSelectionActivity;
import com.pelravo.disciple.bible.VerseSet;
import com.pelravo.disciple.strongholdbuster.StrongholdBuster;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterProvider;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class VersesFragment extends Fragment implements VersesAdapter.OnBibleReferenceRemovedListener,
        DragListView.DragListListener, View.OnClickListener {
    /**
     * Request code for the verse picker. It is never assigned, so it holds Java's default 0, and
     * onActivityResult compares against this same field.
     */
    private static int VERSE_SELECTION_REQUEST;

    private ArrayList<BibleReferenceWithVerses> mReferencesWithVerses = new ArrayList<>();
    private StrongholdBusterStore mStrongholdBusterStore;
    private StrongholdBuster mStrongholdBuster;
    private TextView mBlankSlate;
    private VersesAdapter mAdapter;
    private Callbacks mCallbacks;
    /**
     * Starts at 1 and increases by one for each row added, and is never reset for this fragment
     * instance. For example, three loaded references get ids 1, 2 and 3, and the next one added
     * gets 4.
     */
    private int mCurrentStableId = 1;
    private BibleStore mBibleStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verses, container, false);
        mBlankSlate = view.findViewById(R.id.verses_blank_slate);

        // The list field outlives the view, so a second onCreateView for the same fragment would
        // otherwise add every reference again.
        mReferencesWithVerses.clear();
        BibleReference[] references = getStrongholdBusterStore().bibleReferencesForStrongholdBuster(getStrongholdBuster());
        for (BibleReference reference : references) {
            addReferenceToList(reference);
        }

        Activity owner = getActivity();

        DragListView listView = view.findViewById(R.id.verses_list);
        mAdapter = new VersesAdapter(owner, R.layout.editable_verse_list_item, mReferencesWithVerses, true);
        mAdapter.setOnBibleReferenceRemovedListener(this);

        listView.setLayoutManager(new LinearLayoutManager(owner));
        listView.setAdapter(mAdapter, false);
        // Restricts dragging to vertical reordering.
        listView.setCanDragHorizontally(false);
        listView.setDragListListener(this);

        final FloatingActionButton addButton = view.findViewById(R.id.add_verses_button);
        addButton.setOnClickListener(this);

        // Runs once at startup so the blank slate and the host's Next button match the references
        // just loaded.
        handleNumberOfVersesChanged();

        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getActivity(), BooksActivity.class);
        startActivityForResult(intent, VERSE_SELECTION_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VERSE_SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {
            BibleBook book = (BibleBook) data.getExtras().get(VerseSelectionActivity.EXTRA_BOOK_KEY);
            // The chapter defaults to 0 if the extra is missing.
            int chapter = data.getIntExtra(VerseSelectionActivity.EXTRA_CHAPTER_KEY, 0);
            ArrayList<Integer> verses = data.getIntegerArrayListExtra(VerseSelectionActivity.EXTRA_VERSES_KEY);
            BibleReference reference = new BibleReference(book, chapter, new VerseSet(verses));

            // The store and the local list are both updated so list positions keep matching the
            // store's, which removal and moves pass as indexes.
            getStrongholdBusterStore().addBibleReference(getStrongholdBuster(), reference);
            addReferenceToList(reference);
            mAdapter.notifyDataSetChanged();
            handleNumberOfVersesChanged();
        }
    }

    private void addReferenceToList(BibleReference reference) {
        // The verse text is fetched from BibleStore once, when the row is created, and kept with
        // the item.
        mReferencesWithVerses.add(new BibleReferenceWithVerses(mCurrentStableId++, reference, getBibleStore().getVerses(reference)));
    }

    @Override
    public void onBibleReferenceRemoved(final Integer position) {
        BibleReference reference = mReferencesWithVerses.get(position).getReference();
        String formatString = getString(R.string.remove_verse_confirmation_text);
        String strReference = reference.description();
        // The reference's description fills the placeholder in the confirmation text.
        String message = String.format(formatString, strReference);

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.remove_verse_confirmation_title))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is removed unless the user confirms; the negative button has no
                        // listener and only closes the dialog.
                        removeBibleReference(position);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void removeBibleReference(final Integer position) {
        getStrongholdBusterStore().removeBibleReference(getStrongholdBuster(), position);
        // intValue() makes this the index-based remove; passing the Integer would call
        // remove(Object) and look for an equal element instead.
        mReferencesWithVerses.remove(position.intValue());
        mAdapter.notifyDataSetChanged();
        handleNumberOfVersesChanged();
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragging(int itemPosition, float x, float y) {

    }

    @Override
    public void onItemDragEnded(int fromPosition, int toPosition) {
        // Only the store is updated here; this fragment's list is not reordered by this method.
        getStrongholdBusterStore().moveBibleReference(getStrongholdBuster(), fromPosition, toPosition);
    }

    private void notifyNumberOfVersesChanged() {
        getCallbacks().numberOfVersesChanged(mReferencesWithVerses.size());
    }

    private Callbacks getCallbacks() {
        if (mCallbacks == null) {
            // The cast throws ClassCastException if the host does not implement Callbacks; the
            // result is cached after the first call.
            mCallbacks = (Callbacks) getActivity();
        }
        return mCallbacks;
    }

    private StrongholdBusterStore getStrongholdBusterStore() {
        if (mStrongholdBusterStore == null) {
            mStrongholdBusterStore = new StrongholdBusterStore(getActivity());
        }

        return mStrongholdBusterStore;
    }

    private StrongholdBuster getStrongholdBuster() {
        if (mStrongholdBuster == null) {
            // The buster comes from the host activity, so this fragment edits the same instance
            // the builder later marks prepared.
            mStrongholdBuster = ((StrongholdBusterProvider) getActivity()).getStrongholdBuster();
        }

        return mStrongholdBuster;
    }

    private BibleStore getBibleStore() {
        if (mBibleStore == null) {
            mBibleStore = new BibleStore(getActivity());
        }

        return mBibleStore;
    }

    private void handleNumberOfVersesChanged() {
        toggleBlankSlate();
        notifyNumberOfVersesChanged();
    }

    private void toggleBlankSlate() {
        // Visibility follows the list size: VISIBLE at 0, GONE for 1 or more.
        if (mReferencesWithVerses.size() == 0) {
            mBlankSlate.setVisibility(View.VISIBLE);
        } else {
            mBlankSlate.setVisibility(View.GONE);
        }
    }

    public interface Callbacks {
        public void numberOfVersesChanged(int number);
    }
}
