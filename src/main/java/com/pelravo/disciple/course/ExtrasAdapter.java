/*
 * Feeds a list of extras into a RecyclerView, one inflated row per extra, and reports watch-button
 * taps back through the Events callback. The adapter only inflates rows and hands each position's
 * extra to its holder. The holder finds its views once and picks which button to wire depending on
 * the current course. On each bind it stores the extra, sets its title and loads a thumbnail
 * drawable chosen by the extra's number.
 */
package com.pelravo.disciple.course;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelravo.disciple.Course;
import com.pelravo.disciple.R;

import java.util.List;

public class ExtrasAdapter extends RecyclerView.Adapter<ExtrasAdapter.ExtraViewHolder> {

    /**
     * Callback the hosting screen implements; it receives the extra bound to the row whose button
     * was tapped.
     */
    public interface Events {
        void onWatchFilmButtonClick(Extra extra);
    }

    private Context mContext;
    private Events mEvents;
    private int mResource;
    private List<Extra> mExtras;
    private LayoutInflater mInflater;

    public ExtrasAdapter(Context context, Events events, int resource, List<Extra> extras) {
        mContext = context;
        mEvents = events;
        mResource = resource;
        mExtras = extras;

        // Obtained once here and reused for every row created in onCreateViewHolder.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ExtraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params suited to the
        // RecyclerView while leaving attachment to the RecyclerView itself.
        View view = mInflater.inflate(mResource, parent, false);
        return new ExtraViewHolder(view, mContext, mEvents);
    }

    @Override
    public void onBindViewHolder(ExtraViewHolder holder, int position) {
        Extra extra = mExtras.get(position);
        holder.setExtra(extra);
    }

    @Override
    public int getItemCount() {
        return mExtras.size();
    }

    public static class ExtraViewHolder extends RecyclerView.ViewHolder {

        private Extra mExtra;
        private Context mContext;
        private Events mEvents;
        private TextView mTitleLabel;
        private ImageView mThumbnailImageView;

        public ExtraViewHolder(View itemView, Context context, Events events) {
            super(itemView);

            mContext = context;
            mEvents = events;
            mTitleLabel = itemView.findViewById(R.id.extra_list_item_title);
            mThumbnailImageView = itemView.findViewById(R.id.thumbnail_image);

            Button button;
            // Only the DISCIPLE course shows the watch button. For any other course the visible
            // button is hidden, taps are wired to the view with id invisible_watch_film_button
            // instead, and the card is shortened to the height defined for cards without buttons.
            if (Course.getCurrent() == Course.DISCIPLE) {
                button = itemView.findViewById(R.id.extra_list_item_watch_film_button);
            } else {
                button = itemView.findViewById(R.id.invisible_watch_film_button);

                View watchFilmButton = itemView.findViewById(R.id.extra_list_item_watch_film_button);
                watchFilmButton.setVisibility(View.GONE);

                View cardView = itemView.findViewById(R.id.card_view);
                // The card's existing layout params object is edited in place; no new params
                // object is assigned.
                ViewGroup.LayoutParams params = cardView.getLayoutParams();
                params.height =
                        (int)context.getResources().getDimension(R.dimen.session_card_height_without_buttons);
            }

            // The listener reads mExtra when tapped, not when created, so a recycled holder always
            // reports the extra most recently bound to it.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEvents.onWatchFilmButtonClick(mExtra);
                }
            });
        }

        public void setExtra(Extra extra) {
            mExtra = extra;
            mTitleLabel.setText(extra.getTitle());

            Resources resources = mContext.getResources();
            // The drawable is looked up by name, so an extra with number 3 resolves to
            // "extra_3_thumbnail" among the drawables. If no such drawable exists, getIdentifier
            // returns 0 and getDrawable throws Resources.NotFoundException.
            Drawable imageDrawable = resources.getDrawable(
                    resources.getIdentifier(
                            "extra_" + Integer.toString(extra.getNumber()) + "_thumbnail",
                            "drawable",
                            mContext.getPackageName()
                    )
            );

            mThumbnailImageView.setImageDrawable(imageDrawable);
        }
    }
}
