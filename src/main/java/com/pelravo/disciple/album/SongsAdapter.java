/*
 * Fills a list with one row per Song and shows a play, loading or pause control on the single row
 * whose position equals the active position; every other row is drawn as stopped. The setters only
 * store values, so rows change only when the list next redraws them through getView. Each row
 * keeps a ViewHolder in its tag, and the holder's buttons report taps through the Callbacks given
 * at construction, passing whatever song and position the row shows at tap time.
 */
package com.pelravo.disciple.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelravo.disciple.R;

public class SongsAdapter extends ArrayAdapter<Song> {

    private int mResource;
    private LayoutInflater mLayoutInflater;
    private Callbacks mCallbacks;
    /**
     * Stays null until setPlayerState is called; setData changes no visibility for a null state,
     * so the row keeps its earlier look.
     */
    private PlayerState mPlayerState;
    /**
     * Starts at 0, so row 0 takes mPlayerState until another position is set.
     */
    private int mActiveSongPosition;


    public SongsAdapter(Context context, int resource, Song[] songs, Callbacks callbacks) {
        super(context, resource, songs);
        mResource = resource;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCallbacks = callbacks;
    }

    public void setActiveSongPosition(int position) {
        mActiveSongPosition = position;
    }

    public void setPlayerState(PlayerState state) {
        mPlayerState = state;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder in its tag, so inflation and listener
        // wiring happen only for new rows.
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = mLayoutInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder(rowView, mCallbacks);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Rows other than the active one are forced to STOPPED, so a recycled row that last showed
        // the active song loses its pause icon or spinner.
        PlayerState state = PlayerState.STOPPED;
        if (position == mActiveSongPosition) {
            state = mPlayerState;
        }
        viewHolder.setData(getItem(position), position, state);
        return rowView;
    }

    /**
     * Caches a row's child views and the song it currently shows; the click listeners read mSong
     * and mPosition when tapped, so rebinding a recycled row redirects its buttons without new
     * listeners.
     */
    private class ViewHolder {
        private TextView mTitleLabel;
        private ImageButton mPlayButton;
        private ProgressBar mLoadingSpinner;
        private Song mSong;
        private int mPosition;

        public ViewHolder(View view, final Callbacks callbacks) {
            mTitleLabel = view.findViewById(R.id.album_song_title_label);
            Button lyricsButton = view.findViewById(R.id.album_song_lyrics_button);
            lyricsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.presentLyrics(mSong);
                }
            });
            mPlayButton = view.findViewById(R.id.album_song_play_button);
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.playSong(mSong, mPosition);
                }
            });
            mLoadingSpinner = view.findViewById(R.id.album_song_loading_spinner);
        }

        /**
         * Each state sets both the button and the spinner, because a recycled row may arrive in
         * any earlier state; WAITING hides the button and shows the spinner, the other two swap
         * the icon between play and pause.
         */
        public void setData(Song song, int position, PlayerState state) {
            mSong = song;
            mPosition = position;
            mTitleLabel.setText(mSong.getTitle());

            if (state == PlayerState.STOPPED) {
                mLoadingSpinner.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setImageResource(R.drawable.ic_play_song);
            }

            if (state == PlayerState.WAITING) {
                mPlayButton.setVisibility(View.GONE);
                mLoadingSpinner.setVisibility(View.VISIBLE);
            }

            if (state == PlayerState.PLAYING) {
                mLoadingSpinner.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setImageResource(R.drawable.ic_pause_song);
            }
        }
    }

    /**
     * playSong also gets the row position, the same index setActiveSongPosition compares against
     * in getView.
     */
    public interface Callbacks {
        void playSong(Song song, int position);
        void presentLyrics(Song song);
    }
}
