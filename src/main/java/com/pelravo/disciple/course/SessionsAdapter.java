/*
 * Binds a list of sessions to RecyclerView cards and forwards button taps to a single Events
 * listener. Each holder wires its click listeners once, in its constructor. The listeners read the
 * session from a field that setSession replaces on every bind, so a recycled card reports the
 * session it currently shows. How the card is laid out depends on Course.getCurrent(): only the
 * DISCIPLE course shows both buttons, and the others hide them and shorten the card.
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

/**
 * Adapter that fetches data from a list of {@link Session} and displays them in {@link RecyclerView}.
 */
public class SessionsAdapter extends RecyclerView.Adapter<SessionsAdapter.SessionViewHolder> {
    private Context mContext;
    private Events mEvents;
    private int mResource;
    private LayoutInflater mInflater;

    private List<Session> mSessions;

    /**
     * Events for holders.
     */
    public interface Events {
        public void onStarterFilmButtonClick(Session session);

        public void onNuggetsButtonClick(Session session);
    }

    public static class SessionViewHolder extends RecyclerView.ViewHolder {

        /**
         * This is null until the first setSession call; the listeners read it when a tap happens,
         * not when they are created.
         */
        private Session mSession;

        private TextView mNumberLabel;
        private TextView mTitleLabel;

        private ImageView mThumbnailImageView;

        private Button mStarterFilmButton;
        private Button mNuggetsButton;

        private Context mContext;

        private Events mEvents;

        public SessionViewHolder(View view, Context context, Events events) {
            super(view);
            mContext = context;
            mEvents = events;

            mNumberLabel = view.findViewById(R.id.number_label);
            mTitleLabel = view.findViewById(R.id.title_label);

            mThumbnailImageView = view.findViewById(R.id.thumbnail_image);

            mStarterFilmButton = view.findViewById(R.id.starter_film_button);

            // For DISCIPLE, both buttons stay visible and the starter film button gets a listener.
            // Otherwise the starter film button and nuggets_button are hidden and the card height
            // is set from a dimension, so the card fits without them.
            if (Course.getCurrent() == Course.DISCIPLE) {
                // This is the full disciple seven course.
                mNuggetsButton = view.findViewById(R.id.nuggets_button);
                mStarterFilmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mEvents.onStarterFilmButtonClick(mSession);
                    }
                });
            } else {
                // Other courses hide the buttons and shrink the card.
                mNuggetsButton = view.findViewById(R.id.invisible_nuggets_button);
                mStarterFilmButton.setVisibility(View.GONE);
                view.findViewById(R.id.nuggets_button).setVisibility(View.GONE);
                View cardView = view.findViewById(R.id.card_view);
                // Writes the height straight into the existing layout params while the holder is
                // being built, before the view is laid out.
                cardView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.session_card_height_without_buttons);

            }

            // This listener is attached in both branches, so in other courses a tap on
            // invisible_nuggets_button still reports onNuggetsButtonClick.
            mNuggetsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEvents.onNuggetsButtonClick(mSession);
                }
            });

        }

        public void setSession(Session session) {
            mSession = session;

            String numberText = null;
            if (session.isIntroduction()) {
                numberText = mContext.getString(R.string.session_introduction_text);
            } else {
                // The format string receives the session number as its only argument.
                numberText = String.format(mContext.getString(R.string.session_number_format), session.getNumber());
            }
            mNumberLabel.setText(numberText);

            mTitleLabel.setText(session.getTitle());

            // Set thumbnail image.
            Resources resources = mContext.getResources();
            // Builds the drawable name from the session number, so number 3 gives
            // session_3_thumbnail. getIdentifier returns 0 when no such drawable exists, and
            // getDrawable then throws Resources.NotFoundException.
            Drawable drawable = resources.getDrawable(resources.getIdentifier("session_" + Integer.toString(session.getNumber()) + "_thumbnail", "drawable", mContext.getPackageName()));
            mThumbnailImageView.setImageDrawable(drawable);
        }
    }

    public SessionsAdapter(Context context, Events events, int resource, List<Session> sessions) {
        mContext = context;
        mEvents = events;
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSessions = sessions;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(mResource, parent, false);

        // Every holder gets the adapter's context and listener, so all cards report their taps to
        // the same Events instance.
        SessionViewHolder sessionViewHolder = new SessionViewHolder(view, mContext, mEvents);

        return sessionViewHolder;
    }

    @Override
    public void onBindViewHolder(SessionViewHolder sessionViewHolder, int position) {
        // The position is used directly as the list index; getItemCount reads the same list, so
        // the two stay in step with it.
        Session session = mSessions.get(position);

        sessionViewHolder.setSession(session);
    }

    @Override
    public int getItemCount() {
        return mSessions.size();
    }
}
