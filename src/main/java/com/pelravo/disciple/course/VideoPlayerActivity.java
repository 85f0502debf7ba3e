/*
 * Plays a course video from a URL that is looked up in the background, using an API token and a
 * video ID passed in the launching intent. onCreate sets up the VideoView with a media controller,
 * records an analytics event and then starts LoadVideoTask. When the task returns a URL, playback
 * starts, and the prepared callback hides the loading spinner. If the lookup fails, the error goes
 * to Crashlytics and a dialog is shown whose OK button closes the activity.
 */
package com.pelravo.disciple.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.DiscipleAPIClient;
import com.pelravo.disciple.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Activity that plays a video whose URL is fetched from the API.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private static final String LOG_TAG = VideoPlayerActivity.class.getName();

    /**
     * These are extras read from the launching intent: the token and video ID feed the URL lookup,
     * and the title becomes the activity title.
     */
    public static final String EXTRA_TOKEN_KEY = "token";
    public static final String EXTRA_VIDEO_ID_KEY = "video_id";
    public static final String EXTRA_TITLE_KEY = "title";

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        Intent intent = getIntent();

        setTitle(intent.getStringExtra(EXTRA_TITLE_KEY));

        mVideoView = findViewById(R.id.video_view);

        // Back finishes the activity even while the controller has key focus, and the event is
        // still passed on to the default handling afterwards.
        MediaController mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((Activity) getContext()).finish();
                }

                return super.dispatchKeyEvent(event);
            }
        };

        mediaController.setAnchorView(mVideoView);

        // The spinner stays visible until the player is prepared, which can only happen after
        // playVideoFromURL sets the URI.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hide progress bar when video can be played.
                hideLoadingSpinner();
            }
        });

        mVideoView.setMediaController(mediaController);

        String videoId = intent.getStringExtra(EXTRA_VIDEO_ID_KEY);

        Analytics analytics = new Analytics(this);
        analytics.trackVideoWatch(videoId);

        String token = intent.getStringExtra(EXTRA_TOKEN_KEY);

        // The lookup runs off the main thread. doInBackground reads the token as strings[0] and
        // the video ID as strings[1], so the order of these arguments matters.
        new LoadVideoTask().execute(token, videoId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void hideLoadingSpinner() {
        findViewById(R.id.video_progress_bar).setVisibility(View.INVISIBLE);
    }

    /**
     *
     * @param url is the url of the video.
     */
    private void playVideoFromURL(String url) {
        Uri videoUri = Uri.parse(url);
        // Setting the URI begins preparation, and start() can be called right away because
        // VideoView starts playback once preparation finishes.
        mVideoView.setVideoURI(videoUri);
        mVideoView.start();
    }

    /**
     * Class for a {@link AsyncTask} that loads a video url from the API.
     */
    private class LoadVideoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String token = strings[0];
            String videoId = strings[1];

            DiscipleAPIClient apiClient = new DiscipleAPIClient();

            try {
                Log.d(LOG_TAG, "doInBackground: " + apiClient.getVideoURL(token, videoId));
                return apiClient.getVideoURL(token, videoId);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error fetching video url for id: " + videoId);
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);

                // This runs on a worker thread, so showErrorMessage posts the dialog to the UI
                // thread itself; null is then returned so that no playback is attempted.
                showErrorMessage(e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String videoUrl) {
            // A null result means the lookup failed and the error dialog has already been
            // scheduled.
            if (videoUrl != null) {
                playVideoFromURL(videoUrl);
            }
        }
    }

    private void showErrorMessage(String message) {
        // The activity is captured here because inside the Runnable, this would refer to the
        // Runnable.
        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.error_title))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming the error closes the player, since there is no video
                                // to play.
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
