/*
 * Downloads a book from its row's popup menu with the content server running, checking Cancel
 * first and then OK. Cancel must leave no file on disk and no audio request in the server's log.
 * After OK, the test rebuilds the expected file by joining the book's chapter files in catalogue
 * order, read from the catalogue.json the server uses, and compares it byte for byte with the
 * written .mp3.
 */
package com.lanvanix.horror_audio_book;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.*;

/** Download through a book row's menu, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A path relative to the test's working directory, holding catalogue.json and the chapter
     * audio files it names.
     */
    private static final String DIR = "stubs/contentserver/catalogue/";

    /**
     * Walks down the first child of each view group until it reaches the popup's ListView; any
     * other leaf view would fail the cast.
     */
    private static ListView menuList(View view) {
        while (!(view instanceof ListView)) view = ((ViewGroup) view).getChildAt(0);
        return (ListView) view;
    }

    private static void download(View row, int button) throws Exception {
        row.findViewById(R.id.row_click_imageView1).performClick();
        // The popup opened by the tap is the most recently added window, so it is the last in the
        // list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = menuList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            // The Download entry is found by its item id rather than by position, so the order of
            // the menu does not matter.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.downloadB) menu.performItemClick(null, i, i);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void okWritesTheChaptersInOrderCancelWritesNothing() throws Exception {
        ContentServer server = TestSupport.startServer();
        try {
            RecyclerView books = (RecyclerView) TestSupport.startApp().get().findViewById(R.id.lvExp);
            String title = TestSupport.rows(books, R.id.downFileNameTxt).get(0).toString();
            View row = books.getChildAt(0);
            String author = ((TextView) row.findViewById(R.id.cityAndStateText)).getText().toString();
            // The expected file name is built from row 0's title and author, inside the
            // Horror-Audio-Books folder on external storage.
            File file = new File(Environment.getExternalStorageDirectory(), "Horror-Audio-Books/" + title + "_" + author + ".mp3");

            download(row, AlertDialog.BUTTON_NEGATIVE);
            Thread.sleep(200);
            // After a 200 ms wait, Cancel must have produced neither the file nor any request for
            // an /audio/ path.
            assertFalse(file.exists() || server.requests.toString().contains("/audio/"));

            download(row, AlertDialog.BUTTON_POSITIVE);
            // The toast that follows a finished download is the signal that the file is complete.
            TestSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals("Downloaded " + file.getName(), ShadowToast.getTextOfLatestToast());

            JsonObject cat = JsonParser.parseReader(new FileReader(DIR + "catalogue.json")).getAsJsonObject();
            ByteArrayOutputStream chapters = new ByteArrayOutputStream();
            for (JsonElement b : cat.getAsJsonArray("bookModels")) {
                if (!b.getAsJsonObject().get("title").getAsString().equals(title)) continue;
                for (JsonElement c : cat.getAsJsonArray("chapterModels")) {
                    JsonObject chapter = c.getAsJsonObject();
                    // JsonElement equality compares values, so a chapter's bookId matches the
                    // book's bookId when both hold the same number.
                    if (chapter.get("bookId").equals(b.getAsJsonObject().get("bookId")))
                        chapters.write(Files.readAllBytes(new File(DIR + chapter.get("chapterPath").getAsString()).toPath()));
                }
            }
            // Checking for a non-empty expected stream stops an unmatched title from passing as
            // two empty files being equal.
            assertTrue(chapters.size() > 0);
            assertArrayEquals(chapters.toByteArray(), Files.readAllBytes(file.toPath()));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
