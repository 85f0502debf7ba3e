/*
 * A manual smoke run that prints what MainActivity shows against the stub API server. Both API URL
 * properties point at the same server, which is stopped in the finally block even if launching
 * fails. After the main looper is idled, the title, every drawer entry and the visible texts under
 * the content frame are printed. A PNG is written only when the graphics mode property is native,
 * with the decor view laid out at the 360x640 size given in @Config.
 */
package com.pelravo.disciple;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubserver.ApiServer;

/**
 * Starts the app as a person would: the stub API server runs, MainActivity launches, and what the
 * screen shows is printed. Run with `mvn -q test -Dstart`; on x86_64 it also saves
 * target/start-screen.png (Robolectric ships native graphics for that machine only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port; the URL built from it ends in "/" as the client expects a base
        // path.
        HttpServer server = ApiServer.start(0, Paths.get("stubs/server/api-data.json"));
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("disciple.api.url", url);
        System.setProperty("ficmuk.api.url", url);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs queued main-thread work, such as fragment transactions, so the printed views
            // are the settled screen.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Title: " + activity.getTitle());
            View decor = activity.getWindow().getDecorView();
            ListView drawer = activity.findViewById(R.id.left_drawer);
            for (int i = 0; i < drawer.getCount(); i++) {
                System.out.println("Drawer: " + drawer.getItemAtPosition(i));
            }
            printTexts("Screen", activity.findViewById(R.id.content_frame));
            // A fragment tagged "welcome" means a dialog covers the screen the texts came from.
            if (activity.getSupportFragmentManager().findFragmentByTag("welcome") != null) {
                System.out.println("A welcome dialog is open over the screen.");
            }

            if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
                // mdpi means one pixel per dp, so 360x640 pixels matches the w360dp-h640dp
                // qualifiers; measuring and laying out first gives the views sizes to draw at.
                decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 360, 640);
                Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: target/start-screen.png");
            } else {
                System.out.println("No screenshot: native graphics are not available on this machine.");
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Walks the tree depth-first: a shown, non-empty TextView is printed, and any ViewGroup is
     * searched child by child. Hidden or empty TextViews produce no output, and buttons print too
     * because they are TextViews.
     */
    private static void printTexts(String label, View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(label + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(label, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
