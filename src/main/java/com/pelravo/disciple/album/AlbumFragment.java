/*
 * Shows the album screen: a list of sixteen song samples that play one at a time through a single
 * shared MediaPlayer, a header with four course video buttons, and three buttons that open the
 * album in external stores. A tap goes through playSong, which resets the player, marks the song
 * WAITING and prepares it asynchronously. onPrepared, onError and onCompletion then move the state
 * on, and setPlayerState keeps the fragment fields and the SongsAdapter in step. The active
 * position and player state are saved and restored across recreation.
 */
package com.pelravo.disciple.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.pelravo.disciple.course.VideoPlayerActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

public class AlbumFragment extends Fragment implements SongsAdapter.Callbacks, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
   /*
    * Declarations
    */
   
   private static final String LOG_TAG = AlbumFragment.class.getCanonicalName();
   
   // These are static because they're shared across multiple instances of the AlbumFragment class.
   private static MediaPlayer sMediaPlayer;
   /**
    * The adapter lists the songs in this array order; getTrackURL and getLyricsURL on each entry
    * supply what is handed to the player and to LyricsActivity.
    */
   private static Song[] SONGS;
   
   private static final String INSTANCE_STATE_KEY_ACTIVE_SONG_POSITION = "active_song_position";
   private static final String INSTANCE_STATE_KEY_PLAYER_STATE = "player_state";
   
   private Analytics mAnalytics;
   private SongsAdapter mSongsAdapter;
   /**
    * -1 means no song is active. It always changes together with mPlayerState through
    * setPlayerState, and both are mirrored into the adapter.
    */
   private int mActiveSongPosition = -1;
   private PlayerState mPlayerState = PlayerState.STOPPED;
   
   /*
    * Initialization
    */
   
   static {
      // Runs once when the class loads, so every fragment instance shares this list and the single
      // player created below.
      SONGS = new Song[]{
            new Song("Come Closer", "01 Come Closer (feat. Lyndon Allen of Total Life Victory) FIC sample.m4a", "Come Closer.pdf"),
            new Song("That's Who I Am (Part One of Four)", "02 That's Who I Am (Part 1 of 4) (feat. Testricity) FIC sample.m4a", "That’s Who I Am (Part One of Four).pdf"),
            new Song("Eyes Of Faith", "03 Eyes of Faith (feat. Ileia Sharae) FIC sample.m4a", "Eyes Of Faith.pdf"),
            new Song("That's Who I Am (Part Two of Four)", "04 That's Who I Am (Part 2 of 4) (feat. Chris Lockwood) FIC sample.m4a", "That’s Who I Am (Part Two of Four).pdf"),
            new Song("We Choose Life", "05 We Choose Life (feat. The Katinas) FIC sample.m4a", "We Choose Life.pdf"),
            new Song("That’s Who I Am (Part Three of Four)", "06 That's Who I Am (Part 3 of 4) (feat. Ileia Sharae) FIC sample.m4a", "That’s Who I Am (Part Three of Four).pdf"),
            new Song("Living In Colour", "07 Living In Colour (feat. Ele Ivory) FIC sample.m4a", "Living In Colour.pdf"),
            new Song("That’s Who I Am (Part Four of Four)", "08 That's Who I Am (Part 4 of 4) (feat. Ileia Sharae & Lyndon Allen of Total Life Victory) FIC sample.m4a", "That’s Who I Am (Part Four of Four).pdf"),
            new Song("Standing Stronger", "09 Standing Stronger (feat. Ileia Sharae) FIC sample.m4a", "Standing Stronger.pdf"),
            new Song("Ever Present God (Psalm 139)", "10 Ever Present God (Psalm 139) (feat. Testricity) FIC sample.m4a", "Ever Present God (Psalm 139).pdf"),
            new Song("My Father", "11 My Father (feat. Chris Lockwood) FIC sample.m4a", "My Father.pdf"),
            new Song("Freely Forgive", "12 Freely Forgive (feat. Jason Barton) FIC sample.m4a", "Freely Forgive.pdf"),
            new Song("Butterfly", "13 Butterfly (feat. Testricity) FIC sample.m4a", "Butterfly.pdf"),
            new Song("One", "14 One (feat. Nicole C. Mullen) FIC sample.m4a", "One.pdf"),
            new Song("It's A Brave New World", "15 It's A Brave New World (feat. Chris Lockwood) FIC sample.m4a", "It’s A Brave New World.pdf"),
            new Song("My New Name", "16 My New Name (feat. Jason Barton) FIC sample.m4a", "My New Name.pdf")
      };
      
      // The shared player is created once, up front.
      sMediaPlayer = new MediaPlayer();
   }
   
   /*
    * Lifecycle
    */
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Create the analytics helper.
      mAnalytics = new Analytics(getContext());
      
      // On recreation the saved position and state are restored. The static player is not reset
      // here, so a sample started by an earlier instance may still be playing.
      if (savedInstanceState != null) {
         mActiveSongPosition =
               savedInstanceState.getInt(INSTANCE_STATE_KEY_ACTIVE_SONG_POSITION, -1);
         mPlayerState = PlayerState.fromNumber(
               savedInstanceState.getInt(INSTANCE_STATE_KEY_PLAYER_STATE, 0));
      }
      
      // The shared player's listeners are reassigned to each newly created instance, so prepare,
      // error and completion events reach the most recent fragment.
      sMediaPlayer.setOnPreparedListener(this);
      sMediaPlayer.setOnErrorListener(this);
      sMediaPlayer.setOnCompletionListener(this);
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_album, container, false);
      
      // The adapter starts from the restored position and state so the right row shows as active
      // after recreation; setPlayerState depends on it existing.
      mSongsAdapter = new SongsAdapter(getContext(), R.layout.album_song_list_item, SONGS, this);
      mSongsAdapter.setActiveSongPosition(mActiveSongPosition);
      mSongsAdapter.setPlayerState(mPlayerState);

      ListView listView = rootView.findViewById(R.id.album_songs_list_view);
      listView.setAdapter(mSongsAdapter);
      
      View albumHeaderView = inflater.inflate(R.layout.album_list_view_header, container, false);
      listView.addHeaderView (albumHeaderView);
      
      // Each header button passes a fixed video id and its title string to playVideo.
      Button playSession1Button = albumHeaderView.findViewById(R.id.album_video_1_button);
      playSession1Button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            playVideo(getString(R.string.album_video_1_title), "DISCIPLESHIP_COURSE_A1");
         }
      });
      Button playSession2Button = albumHeaderView.findViewById(R.id.album_video_2_button);
      playSession2Button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            playVideo(getString(R.string.album_video_2_title), "DISCIPLESHIP_COURSE_A2");
         }
      });
      Button playSession3Button = albumHeaderView.findViewById(R.id.album_video_3_button);
      playSession3Button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            playVideo(getString(R.string.album_video_3_title), "DISCIPLESHIP_COURSE_A3");
         }
      });
      Button playSession4Button = albumHeaderView.findViewById(R.id.album_video_4_button);
      playSession4Button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            playVideo(getString(R.string.album_video_4_title), "DISCIPLESHIP_COURSE_A4");
         }
      });
      ImageButton goTo_iTunesButton = albumHeaderView.findViewById(R.id.album_open_in_istore_button);
      goTo_iTunesButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            openIniStore();
         }

      });
       ImageButton goToAmazonButton = albumHeaderView.findViewById(R.id.album_open_in_amazon_button);
       goToAmazonButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               openInAmazon();
           }

       });
       ImageButton goToGoogleButton = albumHeaderView.findViewById(R.id.album_open_in_store_button);
       goToGoogleButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               openInStore();
           }

       });
      return rootView;
   }
   
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);

      // The activity title changes as soon as this fragment is attached, before its view exists.
      requireActivity().setTitle(getString(R.string.drawer_item_album));
   }
   
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(INSTANCE_STATE_KEY_ACTIVE_SONG_POSITION, mActiveSongPosition);
      // PlayerState.getNumber and fromNumber convert the state to and from an int; onCreate passes
      // 0 to fromNumber when no value was saved.
      outState.putInt(INSTANCE_STATE_KEY_PLAYER_STATE, mPlayerState.getNumber());
   }
   
   /*
    * SongsAdapter.Callbacks
    */
   
   @Override
   public void presentLyrics(Song song) {
      // Hands the song's title and lyrics URL to LyricsActivity, which shows the document in a web
      // view.
      Intent lyricsActivity = new Intent(getContext(), LyricsActivity.class);
      lyricsActivity.putExtra(LyricsActivity.EXTRA_KEY_SONG_TITLE, song.getTitle());
      lyricsActivity.putExtra(LyricsActivity.EXTRA_KEY_LYRICS_URL, song.getLyricsURL());
      startActivity(lyricsActivity);
   }
   
   /**
    * Three taps traced: with nothing active, tapping position 2 logs analytics, marks 2 WAITING
    * and prepares its track. Tapping 2 again while it plays resets the player and stops with
    * position -1. Tapping 5 while 2 plays resets the player, then prepares 5 as in the first case.
    */
   @Override
   public void playSong(Song song, int songPosition) {
      if (sMediaPlayer.isPlaying() || mPlayerState == PlayerState.WAITING) {
         // Stop any current playback, or cancel a sample that is still preparing so that
         // onPrepared does not start it.
         sMediaPlayer.reset();
      }

      if (songPosition == mActiveSongPosition) {
         // The song is already active, so tapping on it again stops playback of the
         // song.
         setPlayerState(PlayerState.STOPPED, -1);
         return;
      }

      // Record the sample play event.
      mAnalytics.trackAlbumTrackSamplePlay(song.getTitle());
      setPlayerState(PlayerState.WAITING, songPosition);
      // Reset returns the player to its idle state, which setDataSource requires, including after
      // a previous sample completed on its own.
      sMediaPlayer.reset();
      sMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      try {
         sMediaPlayer.setDataSource(song.getTrackURL());
      } catch (IOException exception) {
         Log.e(LOG_TAG, "Error setting media player source");
         exception.printStackTrace();
         FirebaseCrashlytics.getInstance().recordException(exception);
         // A source that cannot be set clears the WAITING state, so the list no longer shows the
         // song as active.
         setPlayerState(PlayerState.STOPPED, -1);
         return;
      }
      
      // Our error handler for onError will handle any problems, so we can use
      // the asynchronous API.
      sMediaPlayer.prepareAsync();
   }
   
   /*
    * MediaPlayer.OnPreparedListener
    */
   
   @Override
   public void onPrepared(MediaPlayer mp) {
      // The position recorded by playSong is kept; only the state moves from WAITING to PLAYING
      // before playback starts.
      setPlayerState(PlayerState.PLAYING, mActiveSongPosition);
      mp.start();
   }
   
   /*
    * MediaPlayer.OnErrorListener
    */
   
   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      setPlayerState(PlayerState.STOPPED, -1);
      // Tell the user to check their connection.
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
      alertBuilder.setTitle(R.string.error_title)
            .setMessage(R.string.error_check_your_internet)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which){
            // Nothing to do
         }
      }).show();
      
      // Returning false tells MediaPlayer the error was not handled, so it then calls
      // onCompletion, which sets STOPPED again.
      return false;
   }
   
   /*
    * MediaPlayer.OnCompletionListener
    */
   
   @Override
   public void onCompletion(MediaPlayer mp) {
      // Reached when a sample ends or after onError; it clears the active song.
      setPlayerState(PlayerState.STOPPED, -1);
   }
   
   /*
    * Private methods
    */
   
   private void setPlayerState(PlayerState newState, int activeSongPosition) {
      // Must run only after onCreateView, since the adapter is created there.
      mPlayerState = newState;
      mActiveSongPosition = activeSongPosition;
      mSongsAdapter.setPlayerState(newState);
      mSongsAdapter.setActiveSongPosition(activeSongPosition);
      // Redraw the song list.
      mSongsAdapter.notifyDataSetChanged();
   }
   
   /**
    * Stops or cancels a sample first so audio does not overlap the video, then starts
    * VideoPlayerActivity with the video id, title and stored access token. The token extra is null
    * when no Configuration record exists.
    */
   private void playVideo(String videoTitle, String videoId) {
      if (sMediaPlayer.isPlaying() || mPlayerState == PlayerState.WAITING) {
         // Stop any current song playback, or cancel a sample that is still preparing.
         sMediaPlayer.reset();
         setPlayerState(PlayerState.STOPPED, -1);
      }
      
      Intent videoActivity = new Intent(getActivity(), VideoPlayerActivity.class);
      videoActivity.putExtra("video_id", videoId);
      UserStore store = new UserStore(getContext());
      String token = store.getToken();
      videoActivity.putExtra("token", token);
      videoActivity.putExtra("title", videoTitle);
      startActivity(videoActivity);
   }
   
   /**
    * Each store opener logs a label naming its destination, then opens its fixed web address with
    * ACTION_VIEW.
    */
   private void openIniStore() {
      mAnalytics.trackViewAlbumInStore("View Album In i-Tune Store");
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://music.apple.com/album/freedom-in-christ-worship-in-spirit-truth/1262061249")));
   }

   private void openInAmazon() {
       mAnalytics.trackViewAlbumInStore("View Album In Amazon");
       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/dp/B074C4YC7P/?tag=n")));
   }

   private void openInStore() {
       mAnalytics.trackViewAlbumInStore("View Album In Store");
       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/music/album/Testricity_Freedom_in_Christ_Worship_in_Spirit_Tru?id=Bedoocdg4jhlnpfvxu4dbbx5jai&hl=en")));
   }
}
