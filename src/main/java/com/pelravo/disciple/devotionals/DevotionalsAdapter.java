/*
 * Backs the devotionals list. The list of devotionals is read from the store once, in the
 * constructor, and each row is bound from it through a ViewHolder cached in the view's tag.
 * notifyDataSetChanged therefore rebinds rows against the same list. The unread dot still
 * refreshes because each bind asks the store afresh, but devotionals added or removed by a sync
 * show up only with a new adapter.
 */
package com.pelravo.disciple.devotionals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelravo.disciple.R;

import java.text.DateFormat;
import java.util.List;

public class DevotionalsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Devotional> mDevotionals;
    private DevotionalsStore mStore;
    private DateFormat mDateFormat;

    public DevotionalsAdapter(Context context, DevotionalsStore store) {
        mContext = context;
        mStore = store;
        mDevotionals = mStore.getDevotionals();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDateFormat = DateFormat.getDateInstance();
    }

    @Override
    public int getCount() {
        return mDevotionals.size();
    }

    @Override
    public Object getItem(int i) {
        return mDevotionals.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mDevotionals.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Recycled views already carry their holder in the tag, so the findViewById lookups run
        // only when a row is first inflated.
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.devotional_list_item, viewGroup, false);

            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.setContent((Devotional) getItem(i));

        return view;
    }

    private class ViewHolder {
        private ImageView mUnreadIndicator;
        private TextView mTitleLabel;
        private TextView mDateLabel;

        ViewHolder(View view) {
            mUnreadIndicator = view.findViewById(R.id.devotional_unread_indicator);
            mTitleLabel = view.findViewById(R.id.devotional_title_label);
            mDateLabel = view.findViewById(R.id.devotional_date_label);
        }

        void setContent(Devotional devotional) {
            if (mStore.devotionalIsRead(devotional)) {
               // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does
               // not shift once a devotional is read.
               mUnreadIndicator.setVisibility(View.INVISIBLE);
            } else {
                mUnreadIndicator.setVisibility(View.VISIBLE);
            }

            mTitleLabel.setText(devotional.getTitle());
            mDateLabel.setText(mDateFormat.format(devotional.getDate()));
        }
    }
}
