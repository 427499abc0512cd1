/*
 * Helpers shared by the Robolectric tests: they serve the sample catalogue from a local
 * ContentServer, make every MediaPlayer source report a fixed duration, clear the fragment
 * singletons, and drive NavigationActivity and PlayListActivity through their lifecycles. A test
 * calls startServer and mediaInfo first, then startApp, which polls the main looper until the book
 * list has rows, then openBook and closeBook as needed. Waiting works by polling: idleUntil sleeps
 * so background work can progress, then runs the main looper so its posted results land. The rows
 * method forces a layout pass, because the RecyclerView has no child views until one happens.
 */
package com.lanvanix.horror_audio_book;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvanix.horror_audio_book.fragment.BookListFragment;
import com.lanvanix.horror_audio_book.fragment.ChapterListFragment;
import com.lanvanix.horror_audio_book.fragment.DescriptionFragment;
import com.lanvanix.horror_audio_book.util.PlayerConstants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the content server stand-in, waiting for the app, reading list rows. */
public final class TestSupport {

    /** Starts the content server stand-in on the sample catalogue and points the app at it. */
    public static ContentServer startServer() throws IOException {
        // The catalogue path is resolved against the working directory that the tests run in.
        ContentServer server = new ContentServer(new File("stubs/contentserver/catalogue"));
        server.start();
        // This must run before startApp, so that the app's requests go to this server.
        PlayerConstants.CONTENT_URL = server.baseUrl();
        return server;
    }

    /** The device's part: every media source plays for durationMs after prepareMs of preparing. */
    public static void mediaInfo(final int durationMs, final int prepareMs) {
        // The provider is replaced for every later MediaPlayer, so every data source gets the same
        // info whatever its URL; mediaInfo(60000, 500), for example, prepares each source in 500
        // ms and plays it for 60 s.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(durationMs, prepareMs);
            }
        });
    }

    /** Robolectric keeps statics between tests: the single-instance fragments start anew. */
    public static void newFragments() throws Exception {
        // Only static fields whose type is the class itself, the single-instance holders, are set
        // to null, so getInstance builds a new fragment; fields of other types are left as they
        // are.
        for (Class<?> c : new Class<?>[]{BookListFragment.class, ChapterListFragment.class, DescriptionFragment.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    // setAccessible is needed because the holder may be private.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Builds NavigationActivity and waits until its book list holds rows. */
    public static ActivityController<NavigationActivity> startApp() throws Exception {
        // The reset comes before the activity is built, so that it gets new fragments rather than
        // ones bound to an earlier test's activity.
        newFragments();
        final ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rows arrive from the server off the main thread, so this is polled until at
                // least one item is present.
                return BookListFragment.getInstance().listAdapter.getItemCount() > 0;
            }
        });
        return controller;
    }

    /** Taps row of the book list and opens the book screen that it starts; the list is paused. */
    public static ActivityController<PlayListActivity> openBook(ActivityController<NavigationActivity> app, int row) {
        RecyclerView list = (RecyclerView) app.get().findViewById(R.id.lvExp);
        // This forces a layout, because without it the list has no children and getChildAt(row)
        // gives null; row counts the rows shown on screen, from the top.
        rows(list, R.id.downFileNameTxt);
        list.getChildAt(row).performClick();
        // Under Robolectric the click only records the Intent, so the book screen is built here
        // from that Intent.
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        // The list is paused the way it would be when another screen comes to the front.
        app.pause();
        ActivityController<PlayListActivity> book = Robolectric.buildActivity(PlayListActivity.class, started).setup();
        // This runs the work that the book screen posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    /** Back from the book screen to the book list. */
    public static void closeBook(ActivityController<PlayListActivity> book, ActivityController<NavigationActivity> app) {
        // The book screen is torn down in lifecycle order before the list resumes.
        book.pause().stop().destroy();
        app.resume();
    }

    /**
     * Checks the condition up to 400 times, sleeping 25 ms and idling the main looper between
     * checks, so about 10 s in all; one last check asserts, so a condition that never holds fails
     * with "timed out".
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** The text of view textId in each row that the list shows, after a layout pass. */
    public static List<CharSequence> rows(RecyclerView list, int textId) {
        // Pending adapter updates are applied before the measure, so new rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not lay out views by itself, so the size is fixed at 480 by 4000 px;
        // only the rows that fit in 4000 px become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row whose textId view is missing gives a NullPointerException, and a view that is
            // not a TextView gives a ClassCastException.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText());
        }
        return texts;
    }
}
