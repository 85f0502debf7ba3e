/*
 * Holds one song's title and the file names of its track and lyrics, and builds each download URL
 * by joining a fixed base, a path segment and the encoded file name.
 */
package com.pelravo.disciple.album;

import android.net.Uri;

public class Song {
    private static final String BASE_URL = "https://www.ministry.example/sites/default/files";
    private String mTitle, mLyricsFileName, mTrackFileName;


    public Song(String title, String trackFileName, String lyricsFileName) {
        mTitle = title;
        mTrackFileName = trackFileName;
        mLyricsFileName = lyricsFileName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLyricsURL() {
        // Uri.encode percent-escapes the name, so a space becomes %20; the slashes in the fixed
        // path stay literal.
        return BASE_URL + "/images/downloads/" + Uri.encode(mLyricsFileName);
    }

    public String getTrackURL() {
        return BASE_URL + "/downloads/" + Uri.encode(mTrackFileName);
    }
}
