/*
 * Drives the Course, Nuggets, Nugget, video player and Extras screens with Robolectric. A test
 * starts MainActivity on a chosen section, binds list rows through the app's own adapters and
 * clicks their buttons. It then takes the Intent that the application recorded as started and
 * builds the next activity from it. The video tests point the app at a local stub ApiServer
 * through the "disciple.api.url" system property. They poll the main looper until the player has a
 * URL or shows an error dialog. UserStore writes made inside a test (setup complete, notification
 * dates, payment) are read back by the screens that test opens later.
 */
package com.pelravo.disciple.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelravo.disciple.MainActivity;
import com.pelravo.disciple.PaywallActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * J2-J6 from MainActivity: course list, nuggets list, a nugget, the video player, extras.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks queued on the main looper, so work the activities posted has finished before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> startMain(int openView) {
        // Setup is marked complete before the activity is built. The "open_view" extra picks the
        // section, and 0 gives the Course screen with its course_list.
        new UserStore(mApp).setSetupComplete();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(mApp, MainActivity.class).putExtra("open_view", openView)).setup();
        idle();
        return controller;
    }

    /**
     * Binds row `position` of the list through the app's adapter and clicks its button.
     */
    private Intent clickRow(RecyclerView list, int position, int buttonId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of view type 0 and binds it directly, so a row is tested without the
        // RecyclerView laying anything out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(buttonId).performClick();
        // Takes the next started intent off the shadow application. It is null if the click
        // started nothing.
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * The intent the Course screen's row `position` builds when its button is tapped.
     */
    private Intent fromCourse(int position, int buttonId) {
        return clickRow(startMain(0).get().findViewById(R.id.course_list), position, buttonId);
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper before checking, so results
     * posted back from background work are delivered, then sleeps 10 ms. Once the deadline has
     * passed, the test fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void courseListsSessionsAndOpensFilmAndNuggets() {
        RecyclerView list = startMain(0).get().findViewById(R.id.course_list);
        // Six rows: the introduction plus sessions 1 to 5.
        assertEquals(6, list.getAdapter().getItemCount());

        // One holder is reused for all six rows. After the loop it still shows row 5, which the
        // label checks below rely on.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        for (int i = 0; i < 6; i++) {
            list.getAdapter().bindViewHolder(holder, i);
            assertTrue(((ImageView) holder.itemView.findViewById(R.id.thumbnail_image)).getDrawable() != null);
        }
        assertEquals("Session 5", ((TextView) holder.itemView.findViewById(R.id.number_label)).getText().toString());
        assertEquals("Going on together", ((TextView) holder.itemView.findViewById(R.id.title_label)).getText().toString());

        // Row 1 is Session 1. Its starter film button opens the player with the video id and token
        // passed as string extras.
        Intent film = clickRow(list, 1, R.id.starter_film_button);
        assertEquals(VideoPlayerActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("DISCIPLESHIP_COURSE_1", film.getStringExtra("video_id"));
        assertEquals("YOUR_DISCIPLE_VIDEO_TOKEN", film.getStringExtra("token"));

        // Row 0 is the introduction, so its nuggets intent carries session_number 0.
        Intent nuggets = clickRow(list, 0, R.id.nuggets_button);
        assertEquals(NuggetsActivity.class.getName(), nuggets.getComponent().getClassName());
        assertEquals(0, nuggets.getIntExtra("session_number", -1));
    }

    @Test
    public void nuggetsShowDayOrDateAndOpenANugget() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 3);
        // Stores a notification date three days ahead for nugget 101 only. Row 0 shows that date,
        // while row 1 has none stored and falls back to a "Day N" label.
        new UserStore(mApp).setNotificationDetailsForNugget(new Nugget(101, "", ""), true, date);

        NuggetsActivity activity = Robolectric.buildActivity(NuggetsActivity.class,
                fromCourse(1, R.id.nuggets_button)).setup().get();
        assertEquals("Session 1 nuggets", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.key_points_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(DateFormat.getDateInstance().format(date.getTime()), dateLabel(list, 0));
        assertEquals("Day 9", dateLabel(list, 1));

        // Position 2 is Session 1's third nugget, whose id is 103.
        list.performItemClick(null, 2, 2);
        Intent nugget = shadowOf(activity).getNextStartedActivity();
        assertEquals(NuggetActivity.class.getName(), nugget.getComponent().getClassName());
        assertEquals(103, nugget.getIntExtra(NuggetActivity.EXTRA_KEY_NUGGET_ID, 0));

        // An unknown session leaves the screen empty.
        activity = Robolectric.buildActivity(NuggetsActivity.class,
                new Intent(mApp, NuggetsActivity.class).putExtra("session_number", 99)).setup().get();
        assertNull(((ListView) activity.findViewById(R.id.key_points_list)).getAdapter());
    }

    /**
     * Builds the row with getView and no recycled view, then reads its date label.
     */
    private static String dateLabel(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.nugget_date_label)).getText().toString();
    }

    @Test
    public void nuggetShowsItsHtmlInTheTemplate() {
        NuggetsActivity nuggets = Robolectric.buildActivity(NuggetsActivity.class,
                fromCourse(3, R.id.nuggets_button)).setup().get();
        ((ListView) nuggets.findViewById(R.id.key_points_list)).performItemClick(null, 1, 1);

        NuggetActivity activity = Robolectric.buildActivity(NuggetActivity.class,
                shadowOf(nuggets).getNextStartedActivity()).setup().get();
        assertEquals("Truth sets free", activity.getTitle().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        // The WebView was loaded with base64 data. Decoding it as UTF-8 exposes the template's CSS
        // and the nugget HTML placed right after <body>.
        String html = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT),
                StandardCharsets.UTF_8);
        assertTrue(html.contains("line-height: 150%;"));
        assertTrue(html.contains("<body>\n<h2>Truth sets free</h2><p>Jesus said"));
    }

    @Test
    public void videoPlayerPlaysTheServersUrlOrShowsItsError() throws Exception {
        Intent film = fromCourse(1, R.id.starter_film_button);
        // Port 0 lets the system choose a free port. The property is cleared and the server
        // stopped in finally, so later tests do not see them.
        HttpServer server = ApiServer.start(0, Paths.get("stubs/server/api-data.json"));
        System.setProperty("disciple.api.url", "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, film).setup().get();
            VideoView video = player.findViewById(R.id.video_view);
            waitFor(() -> shadowOf(video).getVideoURIString() != null);
            // The expected URL is fixed and does not use the chosen port, so the player takes it
            // from the server's response rather than from the API base URL.
            assertEquals("http://localhost:8088/media/DISCIPLESHIP_COURSE_1.mp4", shadowOf(video).getVideoURIString());
            assertTrue(video.isPlaying());

            // Each error case copies the film intent and replaces one extra: an unknown video id,
            // then a wrong token.
            assertEquals("No video NONE", errorOf(new Intent(film).putExtra("video_id", "NONE")));
            assertEquals("Invalid or missing token", errorOf(new Intent(film).putExtra("token", "forged")));
        } finally {
            System.clearProperty("disciple.api.url");
            server.stop(0);
        }
    }

    /**
     * Starts the player, waits for its error dialog, taps OK and returns the dialog's message.
     */
    private static String errorOf(Intent intent) throws InterruptedException {
        // Clears the last dialog, so one left by an earlier player cannot end the wait early.
        ShadowDialog.reset();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Tapping OK should finish the player. The idle lets that click's work run before
        // isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
        return message;
    }

    @Test
    public void extrasWatchOrPaywallAndBuyFollowsPayment() {
        // Opened on another section, so the Course screen has not granted full access.
        ActivityController<MainActivity> controller = startMain(1);
        MainActivity activity = controller.get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        idle();
        assertEquals("Extras", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.extras_list);
        View buy = activity.findViewById(R.id.extras_buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());

        // Row 0 is a free extra and opens the player with its video id and title. Row 1 needs full
        // access, so without payment it opens PaywallActivity.
        Intent watch = clickRow(list, 0, R.id.extra_list_item_watch_film_button);
        assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("DISCIPLESHIP_EXTRA_1", watch.getStringExtra("video_id"));
        assertEquals("Questions and answers", watch.getStringExtra("title"));
        assertEquals(PaywallActivity.class.getName(),
                clickRow(list, 1, R.id.extra_list_item_watch_film_button).getComponent().getClassName());

        new UserStore(activity).setPayment();
        // Pausing and resuming makes the screen take up the stored payment. The buy button is then
        // gone and row 1 plays DISCIPLESHIP_EXTRA_2.
        controller.pause().resume();
        assertEquals(View.GONE, buy.getVisibility());
        assertEquals("DISCIPLESHIP_EXTRA_2",
                clickRow(list, 1, R.id.extra_list_item_watch_film_button).getStringExtra("video_id"));
    }
}
