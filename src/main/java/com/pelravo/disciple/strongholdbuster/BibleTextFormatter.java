/*
 * Builds one styled CharSequence from an array of verses. Each verse becomes its number and a
 * space, styled as a verse number, then its text, styled as verse text. Consecutive verses are
 * joined by two spaces. format creates a new builder on each call, so spans never pile up across
 * calls.
 */
package com.pelravo.disciple.strongholdbuster;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.pelravo.disciple.R;
import com.pelravo.disciple.bible.BibleVerse;

/**
 * Generates formatted text for a list of Bible verses
 */
public class BibleTextFormatter {

    private Context mContext;
    private BibleVerse[] mVerses;

    public BibleTextFormatter(Context context, BibleVerse[] verses) {
        mContext = context;
        mVerses = verses;
    }

    public CharSequence format() {
        SpannableStringBuilder formattedText = new SpannableStringBuilder();
        boolean first = true;
        for (BibleVerse verse : mVerses) {
            // The separator goes before every verse except the first, so the result has no leading
            // or trailing gap. An empty array returns an empty builder.
            if (!first) {
                // Append an additional space between verses
                formattedText.append("  ");
            }
            // Append the verse number
            int verseNumberStart = formattedText.length();
            // Span offsets come from the builder length before appending. For verse 12 after 40
            // characters, the number span covers 40 to 43, which is "12 ".
            String verseNumberText = Integer.toString(verse.getVerse()) + " ";
            int verseNumberEnd = verseNumberStart + verseNumberText.length();
            formattedText.append(verseNumberText);
            formattedText.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearance_VerseNumber),
                    verseNumberStart, verseNumberEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Append the verse text
            int verseTextEnd = verseNumberEnd + verse.getText().length();
            formattedText.append(verse.getText());
            formattedText.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearance_VerseText),
                    verseNumberEnd, verseTextEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            first = false;
        }
        return formattedText;
    }

}
