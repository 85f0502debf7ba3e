/*
 * Draws each chapter number as a grid cell, reusing a recycled cell when one is given and
 * inflating the supplied layout otherwise.
 */
package com.pelravo.disciple.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelravo.disciple.R;

public class ChaptersAdapter extends ArrayAdapter<Integer> {

    private int mResource;

    public ChaptersAdapter(Context context, int resource, Integer[] objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(mResource, parent, false);
        }

        // The cell's layout must contain chapter_label; the number is unboxed and written as plain
        // digits, so chapter 12 shows "12".
        Integer chapter = getItem(position);

        TextView chapterLabel = rowView.findViewById(R.id.chapter_label);
        chapterLabel.setText(Integer.toString(chapter));

        return rowView;
    }
}
