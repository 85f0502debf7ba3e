/*
 * Each public method fixes an event name and, where needed, parameter names, then passes the
 * values to log, which joins them into one info-level line; "Nugget Read" with nugget 7 becomes
 * "Nugget Read: nugget_id=7". No state is kept between calls, so the methods can be called in any
 * order and any number of times. Methods that take a Nugget, Session, Devotional or list read its
 * id or number at once, so passing null throws before anything is logged.
 */
package com.pelravo.disciple;

import android.content.Context;
import android.util.Log;

import com.pelravo.disciple.course.Nugget;
import com.pelravo.disciple.course.Session;
import com.pelravo.disciple.course.SessionFrequencyUnit;
import com.pelravo.disciple.devotionals.Devotional;
import com.pelravo.disciple.truthencounterlists.TruthEncounterList;

import java.util.Calendar;

/**
 * Records what the user does. Each call logs one event with its parameters under the tag
 * "Analytics".
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public Analytics(Context context) {
    }

    public void setHasFullAccess() { log("Has Full Access"); }

    public void reset() { log("Reset"); }

    public void trackSeePaywall() { log("See Paywall"); }

    public void trackPurchaseFullAccess() { log("Purchase Full Access"); }

    public void trackVideoWatch(String videoId) { log("Video Watch", "video_id", videoId); }

    public void trackNuggetsListOpen() { log("Nuggets List Open"); }

    public void trackNuggetRead(Nugget nugget) { log("Nugget Read", "nugget_id", nugget.getId()); }

    public void trackNuggetOpenedFromNotification(Nugget nugget) {
        log("Nugget Opened From Notification", "nugget_id", nugget.getId());
    }

    public void trackEditSessionDate() { log("Edit Session Date"); }

    /**
     * start_date is logged as the Calendar's Date, whose toString gives the instant in the
     * device's default time zone, and frequency_unit is logged through the enum's toString.
     */
    public void trackEnableNuggetReminders(Session startingSession, Calendar startDate,
                                           SessionFrequencyUnit frequencyUnit, int frequencyCount) {
        log("Enable Nugget Reminders", "starting_session", startingSession.getNumber(),
                "start_date", startDate.getTime(), "frequency_unit", frequencyUnit,
                "frequency_count", frequencyCount);
    }

    public void trackDisableNuggetReminders() { log("Disable Nugget Reminders"); }

    public void trackEnableDevotionalReminders() { log("Enable Devotional Reminders"); }

    public void trackDisableDevotionalReminders() { log("Disable Devotional Reminders"); }

    public void trackDevotionalRead(Devotional devotional) {
        log("Devotional Read", "devotional_id", devotional.getId());
    }

    public void trackTruthEncounterListOpen(TruthEncounterList list) {
        log("Truth Encounter List Open", "list_id", list.getId());
    }

    public void trackAlbumTrackSamplePlay(String title) { log("Album Track Sample Play", "title", title); }

    public void trackAlbumLyricsOpen(String title) { log("Album Lyrics Open", "title", title); }

    public void trackViewAlbumInStore(String store) { log("View Album In Store", "store", store); }

    public void trackStrongholdBusterBuilderBegin() { log("Stronghold Buster Builder Begin"); }

    public void trackStrongholdBusterBuilderLie() { log("Stronghold Buster Builder Lie"); }

    public void trackStrongholdBusterBuilderVerses() { log("Stronghold Buster Builder Verses"); }

    public void trackStrongholdBusterBuilderPrayer() { log("Stronghold Buster Builder Prayer"); }

    /**
     * Logs the same three values as trackEditStrongholdBusterReminders but under its own event
     * name, so a first setup and a later edit can be told apart in the log.
     */
    public void trackStrongholdBusterBuilderSetUpReminders(boolean enabled, int hour, int minute) {
        log("Stronghold Buster Builder Set Up Reminders", "enabled", enabled, "hour", hour, "minute", minute);
    }

    public void trackStrongholdBusterBuilderComplete() { log("Stronghold Buster Builder Complete"); }

    public void trackStrongholdBusterDayComplete(int day) { log("Stronghold Buster Day Complete", "day", day); }

    public void trackEditStrongholdBusterLie() { log("Edit Stronghold Buster Lie"); }

    public void trackEditStrongholdBusterVerses() { log("Edit Stronghold Buster Verses"); }

    public void trackEditStrongholdBusterPrayer() { log("Edit Stronghold Buster Prayer"); }

    public void trackEditStrongholdBusterReminders(boolean enabled, int hour, int minute) {
        log("Edit Stronghold Buster Reminders", "enabled", enabled, "hour", hour, "minute", minute);
    }

    public void trackDeleteStrongholdBuster() { log("Delete Stronghold Buster"); }

    /**
     * Parameters come in name, value pairs.
     */
    private void log(String event, Object... parameters) {
        // The event name starts the line, and with no parameters nothing else is added, so reset
        // logs just "Reset".
        StringBuilder message = new StringBuilder(event);
        // The loop steps by two and runs only while a full pair remains, so an odd trailing value
        // has no name and is left out: ("a", 1, "b") logs only a=1.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            // The first pair follows ": " and later pairs follow ", ", giving "Stronghold Buster
            // Builder Set Up Reminders: enabled=true, hour=8, minute=30"; values are appended as
            // objects, so a null value prints as "null".
            message.append(i == 0 ? ": " : ", ").append(parameters[i]).append('=').append(parameters[i + 1]);
        }
        Log.i(TAG, message.toString());
    }
}
