/*
 * Runs the app under Robolectric against a local ContentServer that serves the
 * stubs/contentserver/catalogue folder. The test starts the server and points
 * PlayerConstants.CONTENT_URL at it before the activity is built, so any request made during setup
 * already goes there. It gives every simulated MediaPlayer source its media info, then alternates
 * real sleeps with main-looper idling until the list fills. Finally it renders the window into a
 * PNG and prints the visible rows.
 */
package com.lanvanix.horror_audio_book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvanix.horror_audio_book.util.PlayerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart test): Robolectric is the Android host. It starts the content server
 * stand-in, points the content URL at it, gives the MediaPlayer its media info (the device's part),
 * builds App and NavigationActivity, lets the book list load, saves the screen as
 * target/start-screen.png and prints the titles that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver/catalogue"));
        server.start();
        PlayerConstants.CONTENT_URL = server.baseUrl();
        // Robolectric's simulated MediaPlayer needs media info for each data source; here every
        // source reports a 60000 ms duration and finishes preparing 200 ms after prepare.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 200);
            }
        });

        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lvExp);
        // The list loads on a background task; covers come after it.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            // Each round waits 50 ms, and there are at most 200 rounds, about 10 seconds; if the
            // adapter stays empty the test goes on and prints no rows.
            idle(50);
        }
        // These 40 further rounds, about 2 seconds, run whatever the item count, so later
        // main-thread work can finish before drawing.
        for (int i = 0; i < 40; i++) {
            idle(50);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view was measured and laid out by setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Books listed:");
        // Only the children currently laid out are printed, so rows outside the screen are missing
        // even when the adapter holds them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.downFileNameTxt)).getText()
                    + " / " + ((TextView) row.findViewById(R.id.cityAndStateText)).getText());
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Sleeps on the test thread so background work advances in real time, then runs every task the
     * main looper has queued by then.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
