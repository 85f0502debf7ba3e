/*
 * Robolectric tests for the album screen, opened from drawer row 5 of MainActivity. Song samples
 * play through AlbumFragment's static sMediaPlayer, which is read by reflection so the tests can
 * check whether it is playing. Before a sample is tapped, its track URL must have MediaInfo
 * registered with ShadowMediaPlayer, which sets the duration and any scripted error. Each row is
 * re-inflated through the adapter on every look, so state() reports the adapter's current idea of
 * the song: LOADING while the spinner shows, otherwise the play button's drawable id.
 */
package com.pelravo.disciple.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelravo.disciple.MainActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.pelravo.disciple.course.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    /**
     * Android resource ids are never 0, so this value cannot clash with the drawable ids state()
     * returns.
     */
    private static final int LOADING = 0;

    private MainActivity mActivity;
    private ListView mList;
    private MediaPlayer mPlayer;

    @Before
    public void openAlbum() throws Exception {
        // The field is static, so get(null) reads it without an instance; the tests rely on this
        // being the same player the fragment uses.
        Field player = AlbumFragment.class.getDeclaredField("sMediaPlayer");
        player.setAccessible(true);
        mPlayer = (MediaPlayer) player.get(null);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) mActivity.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        idle();
        mList = mActivity.findViewById(R.id.album_songs_list_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Song rows follow the list's header row. */
    private View row(int song) {
        // Passing a null convertView inflates a fresh row, so it reflects the adapter's state at
        // this moment.
        return mList.getAdapter().getView(song + 1, null, mList);
    }

    private void addSample(int song, MediaInfo info) {
        Song item = (Song) mList.getAdapter().getItem(song + 1);
        // MediaInfo(30000, 0) means a 30-second track that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getTrackURL()), info);
    }

    private void tapPlay(int song) {
        row(song).findViewById(R.id.album_song_play_button).performClick();
    }

    /** LOADING while the spinner shows, else the play button's icon. */
    private int state(int song) {
        View row = row(song);
        if (row.findViewById(R.id.album_song_loading_spinner).getVisibility() == View.VISIBLE) {
            return LOADING;
        }
        // Robolectric records which resource a drawable came from, which identifies the play or
        // pause icon.
        return shadowOf(((ImageButton) row.findViewById(R.id.album_song_play_button)).getDrawable()).getCreatedFromResId();
    }

    private Intent clickHeader(int id) {
        // Position 0 is the header row holding the video and store buttons.
        mList.getAdapter().getView(0, null, mList).findViewById(id).performClick();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void albumPlaysSamplesAndOpensLyricsVideosAndStores() {
        assertEquals("Album", mActivity.getTitle().toString());
        // 17 rows: the header plus 16 songs.
        assertEquals(17, mList.getAdapter().getCount());
        assertEquals("Come Closer", ((TextView) row(0).findViewById(R.id.album_song_title_label)).getText().toString());

        addSample(2, new MediaInfo(30000, 0));
        tapPlay(2);
        // The spinner shows straight after the tap; the pause icon appears only once the looper
        // runs the prepare callback.
        assertEquals(LOADING, state(2));
        idle();
        assertEquals(R.drawable.ic_pause_song, state(2));
        // Other songs keep the play icon while song 2 plays, and a second tap on song 2 stops it.
        assertEquals(R.drawable.ic_play_song, state(0));
        tapPlay(2);
        assertEquals(R.drawable.ic_play_song, state(2));

        row(3).findViewById(R.id.album_song_lyrics_button).performClick();
        Intent lyrics = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LyricsActivity.class.getName(), lyrics.getComponent().getClassName());
        assertEquals("That's Who I Am (Part Two of Four)",
                Robolectric.buildActivity(LyricsActivity.class, lyrics).setup().get().getTitle().toString());

        // The stored token is passed on to each video intent below.
        new UserStore(mActivity).setToken("album-token");
        int[] videos = { R.id.album_video_1_button, R.id.album_video_2_button, R.id.album_video_3_button, R.id.album_video_4_button };
        for (int i = 0; i < videos.length; i++) {
            Intent video = clickHeader(videos[i]);
            assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
            // Video button i opens video id DISCIPLESHIP_COURSE_A1 to A4 in order.
            assertEquals("DISCIPLESHIP_COURSE_A" + (i + 1), video.getStringExtra("video_id"));
            assertEquals("album-token", video.getStringExtra("token"));
        }

        int[] stores = { R.id.album_open_in_istore_button, R.id.album_open_in_amazon_button, R.id.album_open_in_store_button };
        String[] hosts = { "music.apple.com", "www.amazon.com", "play.google.com" };
        for (int i = 0; i < stores.length; i++) {
            Intent store = clickHeader(stores[i]);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(hosts[i], store.getData().getHost());
        }
    }

    @Test
    public void tappingTheSongOrAVideoWhileItLoadsCancelsTheSample() {
        addSample(2, new MediaInfo(30000, 0));
        // A second tap while the sample is still loading cancels it, so after idling the player
        // never plays.
        tapPlay(2);
        tapPlay(2);
        idle();
        assertFalse(mPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_song, state(2));

        tapPlay(2);
        // Opening a video while a sample loads cancels the sample the same way.
        clickHeader(R.id.album_video_1_button);
        idle();
        assertFalse(mPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_song, state(2));
    }

    @Test
    public void mediaErrorShowsDialogAndClearsTheSong() {
        MediaInfo failing = new MediaInfo(30000, 0);
        // The error fires 1000 ms into playback, so idling for 2 s moves past it.
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        addSample(5, failing);

        tapPlay(5);
        idle();
        assertEquals(R.drawable.ic_pause_song, state(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.error_check_your_internet), shadowOf(dialog).getMessage().toString());
        // After the error the song is back to its play icon.
        assertEquals(R.drawable.ic_play_song, state(5));
    }
}
