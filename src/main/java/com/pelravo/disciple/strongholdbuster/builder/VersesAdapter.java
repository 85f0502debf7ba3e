/*
 * Adapts a list of BibleReferenceWithVerses to a draggable list from the draglistview library,
 * each row showing a reference's description and its formatted verse text. Rows can be dragged by
 * their handle view or by long press when the flag is set, and stable ids come from each item's
 * own id so rows keep their identity while moving. A row's remove button reports that item's
 * current index to an optional listener.
 */
package com.pelravo.disciple.strongholdbuster.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelravo.disciple.R;
import com.pelravo.disciple.strongholdbuster.BibleTextFormatter;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class VersesAdapter extends DragItemAdapter<BibleReferenceWithVerses, VersesAdapter.ViewHolder> {

    private int mResourceId;
    private Context mContext;
    private OnBibleReferenceRemovedListener mOnBibleReferenceRemovedListener;
    /**
     * Passed to every ViewHolder and, when true, lets a long press start a drag.
     */
    private boolean dragOnLongPress;

    public VersesAdapter(Context context, int resourceId, List<BibleReferenceWithVerses> list, boolean dragOnLongPress) {
        super();
        this.setItemList(list);
        // Stable ids let the drag list tell rows apart as they move; getUniqueItemId supplies
        // them.
        this.setHasStableIds(true);
        this.dragOnLongPress = dragOnLongPress;
        mContext = context;
        mResourceId = resourceId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mResourceId, parent, false);

        // move_verse_handle in the inflated layout is the view the library uses as the drag
        // handle.
        return new ViewHolder(view, R.id.move_verse_handle, dragOnLongPress);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final BibleReferenceWithVerses referenceWithVerses = mItemList.get(position);
        holder.setReferenceWithVerses(mContext, referenceWithVerses);
        // The listener is rebound on each bind and captures the item rather than the bound
        // position, so the index is looked up only when the button is pressed.
        holder.mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnBibleReferenceRemovedListener != null) {
                    // The row's item where it stands now, which a drag or a removal may have
                    // changed since this row was bound.
                    mOnBibleReferenceRemovedListener.onBibleReferenceRemoved(mItemList.indexOf(referenceWithVerses));
                }
            }
        });
    }

    public void setOnBibleReferenceRemovedListener(OnBibleReferenceRemovedListener listener) {
        mOnBibleReferenceRemovedListener = listener;
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids come from the item itself, not its position, so they stay the same after a reorder.
        return mItemList.get(position).getStableId();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {

        private TextView mReferenceLabel;
        private TextView mVerseLabel;
        private ImageButton mRemoveButton;

        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView, handleResId, dragOnLongPress);
            mReferenceLabel = itemView.findViewById(R.id.reference_label);
            mVerseLabel = itemView.findViewById(R.id.verse_text_label);
            mRemoveButton = itemView.findViewById(R.id.remove_verse_button);
        }

        public void setReferenceWithVerses(Context context, BibleReferenceWithVerses referenceWithVerses) {
            mReferenceLabel.setText(referenceWithVerses.getReference().description());
            // The verse text is formatted anew on every bind, from the verses held in the item.
            mVerseLabel.setText(new BibleTextFormatter(context, referenceWithVerses.getVerses()).format());
        }
    }

    /**
     * We need to fire events when a verse is removed
     */
    public static interface OnBibleReferenceRemovedListener {
        /**
         * The value comes from indexOf, so it is the item's index at click time.
         */
        public void onBibleReferenceRemoved(Integer position);
    }
}
