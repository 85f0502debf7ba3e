/*
 * Binds BibleVerseSelection items to list rows that show a verse number, the verse text and a
 * checkmark. A row is inflated only when no recycled view is offered. Its two subviews are looked
 * up once and kept in a VerseViewHolder stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.pelravo.disciple.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pelravo.disciple.R;

public class VersesAdapter extends ArrayAdapter<BibleVerseSelection> {
    private int mResource;

    public VersesAdapter(Context context, int resource, BibleVerseSelection[] objects) {
        super(context, resource, objects);

        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        VerseViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(mResource, parent, false);

            holder = new VerseViewHolder();

            holder.verseNumberLabel = row.findViewById(R.id.verse_number_label);
            holder.checkedTextView = row.findViewById(R.id.checked_text_view);

            row.setTag(holder);
        }
        else {
            holder = (VerseViewHolder)row.getTag();
        }

        BibleVerseSelection selection = getItem(position);

        holder.verseNumberLabel.setText(Integer.toString(selection.verse.getVerse()));
        holder.checkedTextView.setText(selection.verse.getText());
        // All three fields are set on every bind, so a recycled row never keeps the previous
        // verse's text or checked state.
        holder.checkedTextView.setChecked(selection.isSelected);

        return row;
    }

    static class VerseViewHolder {
        TextView verseNumberLabel;
        CheckedTextView checkedTextView;
    }
}
