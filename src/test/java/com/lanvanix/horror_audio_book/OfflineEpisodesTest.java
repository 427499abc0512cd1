/*
 * Creates two empty .mp3 files and one .txt file in the Horror-Audio-Books folder, then starts
 * DownloadedSongActivity. The activity must list only the .mp3 files. choose taps a row and then
 * an entry in the action dialog; Play must start an ACTION_VIEW intent for that file, and Delete
 * must remove the file and refresh the list.
 */
package com.lanvanix.horror_audio_book;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvanix.horror_audio_book.model.DownloadedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Offline Episodes lists the downloaded .mp3 files, plays one through ACTION_VIEW, deletes one. */
@RunWith(RobolectricTestRunner.class)
public class OfflineEpisodesTest {

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((DownloadedItem) adapter.getItem(i)).getFileName());
        return names;
    }

    /** Taps the row, then the dialog's action (0 Play Episode, 1 Delete Episode). */
    private static void choose(ListView list, int row, int action) {
        list.performItemClick(null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        // Idling lets the chosen action finish before the intent or the files are checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsOnlyMp3FilesPlaysAndDeletes() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Horror-Audio-Books");
        dir.mkdirs();
        File first = new File(dir, "Fog_Ann.mp3");
        // The files are empty because only their names matter; notes.txt is there to prove that
        // non-.mp3 files are left out.
        for (String name : new String[]{"Fog_Ann.mp3", "Well_Bo.mp3", "notes.txt"}) new FileOutputStream(new File(dir, name)).close();

        DownloadedSongActivity activity = Robolectric.setupActivity(DownloadedSongActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.downloaded_listview);
        // The names are compared as sets because the order of a directory listing is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("Fog_Ann.mp3", "Well_Bo.mp3")), new HashSet<>(names(list.getAdapter())));

        // For the same reason, the row is found by file name rather than assumed to be 0.
        int row = names(list.getAdapter()).indexOf("Fog_Ann.mp3");
        choose(list, row, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/mp3", play.getType());
        // The intent's data URI carries the file's absolute path.
        assertEquals(first.getAbsolutePath(), play.getData().getPath());

        // The same row index still names Fog_Ann.mp3, because playing it changed nothing in the
        // list.
        choose(list, row, 1);
        assertFalse(first.exists());
        assertEquals(Arrays.asList("Well_Bo.mp3"), names(list.getAdapter()));
    }
}
