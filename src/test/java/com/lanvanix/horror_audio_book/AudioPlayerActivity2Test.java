/*
 * Robolectric tests for the full player screen. Each test gives the playlist manager chapters and
 * starts it, advances the main looper with idleFor so timed work runs, then builds the activity
 * and checks its views. The first test clicks play/pause, forward 5 s, next and previous, and
 * checks both the manager's state and the seek bar. The second starts playback past an hour and
 * checks that the hour views are shown and that timeArr holds the five digits.
 */
package com.lanvanix.horror_audio_book;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.manager.BookPlaylistManager;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.widgets.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full player on a playing chapter list: title, play/pause, next/previous, 5 s forward, stop. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivity2Test {

    /**
     * Advances the paused main looper's clock, running every task due within that time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void fullPlayerControlsTheChapterList() {
        TestSupport.mediaInfo(600000, 100);
        BookModel book = new BookModel(7, "The Crypt", "E. Vane", "", null, 4f, 0);
        BookPlaylistManager manager = App.getBookPlaylistManager();
        manager.setParameters(Arrays.asList(
                new ChapterModel(1, "Chapter One", "http://127.0.0.1/1.mp3", 7, book),
                new ChapterModel(2, "Chapter Two", "http://127.0.0.1/2.mp3", 7, book)), 0);
        manager.play(0, false);
        // Lets 3100 ms of looper time pass before the screen opens; the bar is expected at 3000
        // below.
        idleFor(3100);

        AudioPlayerActivity2 activity = Robolectric.buildActivity(AudioPlayerActivity2.class).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.song_title);
        CircularSeekBar bar = (CircularSeekBar) activity.findViewById(R.id.song_progress_circular);
        assertEquals("Chapter One", title.getText().toString());
        assertEquals("E. Vane", ((TextView) activity.findViewById(R.id.song_artist)).getText().toString());
        // The first chapter is playing, so previous is disabled.
        assertFalse(activity.findViewById(R.id.previous).isEnabled());
        assertEquals(3000, bar.getProgress());

        activity.findViewById(R.id.playpausefloating).performClick();
        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());
        // Zero-length idling runs only tasks already due, so the bar reflects the paused state
        // before it is read.
        idleFor(0);
        int before = bar.getProgress();
        activity.findViewById(R.id.forward5s).performClick();
        idleFor(0);
        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());
        // Skipping forward while paused moves the position by exactly 5000 and keeps playback
        // paused.
        assertEquals(before + 5000, manager.getCurrentProgress().getPosition());
        assertEquals(before + 5000, bar.getProgress());
        activity.findViewById(R.id.playpausefloating).performClick();
        assertEquals(PlaybackState.PLAYING, manager.getCurrentPlaybackState());

        activity.findViewById(R.id.next).performClick();
        idleFor(1000);
        assertEquals(1, manager.getCurrentPosition());
        assertEquals("Chapter Two", title.getText().toString());
        // Next is disabled on the last chapter of the list.
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        activity.findViewById(R.id.previous).performClick();
        idleFor(1000);
        assertEquals("Chapter One", title.getText().toString());

        // Stopping through the manager must finish the player activity.
        manager.invokeStop();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clockOpenedPastAnHourShowsAllFiveDigits() {
        TestSupport.mediaInfo(7200000, 100);
        BookPlaylistManager manager = App.getBookPlaylistManager();
        manager.setParameters(Arrays.asList(new ChapterModel(1, "Long Night", "http://127.0.0.1/long.mp3", 7,
                new BookModel(7, "The Crypt", "E. Vane", "", null, 4f, 0))), 0);
        // 3902000 ms is 1 h 5 min 2 s, which timeArr below holds as the digits 1, 0, 5, 0, 2.
        manager.play(3902000, true);
        idleFor(200);

        AudioPlayerActivity2 activity = Robolectric.buildActivity(AudioPlayerActivity2.class).setup().get();
        // All six clock views, including the hour digit and its colon, are expected to be visible.
        for (int id : new int[]{R.id.timelyView11, R.id.hour_colon, R.id.timelyView12, R.id.timelyView13, R.id.timelyView14, R.id.timelyView15}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertArrayEquals(new int[]{1, 0, 5, 0, 2}, activity.timeArr);
    }
}
