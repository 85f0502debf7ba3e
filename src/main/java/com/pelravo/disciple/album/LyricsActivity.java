/*
 * Displays a song's lyrics document in a web view by loading it through an online document viewer,
 * and records an analytics event for the song title.
 */
package com.pelravo.disciple.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;

public class LyricsActivity extends AppCompatActivity {
   /*
    * Declarations
    */
   
   public static final String EXTRA_KEY_LYRICS_URL = "lyrics_url";
   public static final String EXTRA_KEY_SONG_TITLE = "song_title";
   
   /*
    * Lifecycle
    */
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.activity_lyrics);
      
      Intent intent = getIntent();
      String lyricsURLString = intent.getStringExtra(EXTRA_KEY_LYRICS_URL);
      // Percent-encoding keeps the lyrics URL whole as the value of the viewer's url query
      // parameter, so its own slashes and ampersands cannot split the outer URL.
      String encodedURL = Uri.encode(lyricsURLString);
      String embeddedURL = "https://docs.google.com/gview?embedded=true&url=" + encodedURL;
      WebView webView = findViewById(R.id.web_view);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.loadUrl(embeddedURL);
      
      // The title from EXTRA_KEY_SONG_TITLE labels both the screen and the analytics event.
      String title = intent.getStringExtra(EXTRA_KEY_SONG_TITLE);
      setTitle(title);
      Analytics analytics = new Analytics(this);
      analytics.trackAlbumLyricsOpen(title);
   }
}
