/*
 * A single scenario for the mini player of the book screen, run against the content server with
 * the player's media duration set. It taps chapters with real touch events, drags the seek bar,
 * toggles play and pause, and then returns to the book list. The list marks the row of the book
 * that is playing, and clears that mark after Stop. One chapter URL is set up to fail, so the test
 * also covers the title the mini player shows when a chapter cannot be loaded.
 */
package com.lanvanix.horror_audio_book;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;
import com.lanvanix.horror_audio_book.adapter.BookListAdapter;
import com.lanvanix.horror_audio_book.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tapped chapter plays in the book screen's mini player; the book list marks its book. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void tappedChapterPlaysInTheMiniPlayer() throws Exception {
        ContentServer server = TestSupport.startServer();
        TestSupport.mediaInfo(90000, 300);
        // Setting this URL as a data source now throws an IOException; the later tap on chapter
        // index 2 expects the "(Server error)" prefix in the title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.baseUrl() + "audio/1-3.mp3"), new IOException("gone"));
        ActivityController<NavigationActivity> app = TestSupport.startApp();
        ActivityController<PlayListActivity> book = TestSupport.openBook(app, 0);
        // Turned, the book screen is made anew; its chapter list marks the tapped chapter.
        book.recreate();
        PlayListActivity activity = book.get();
        // Lets the recreated screen finish its posted work before its views are read.
        idleFor(100);
        View miniPlayer = activity.findViewById(R.id.linearLayoutPlayingSong);
        // The mini player stays hidden until a chapter is played.
        assertEquals(View.GONE, miniPlayer.getVisibility());

        tapChapter(activity, 1);
        RecyclerView chapters = (RecyclerView) activity.findViewById(R.id.recyclerViewChapter);
        // The tapped row, adapter position 1, takes the playing_chapter background colour.
        assertEquals(activity.getResources().getColor(R.color.playing_chapter), ((ColorDrawable) chapters.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        ImageButton play = (ImageButton) activity.findViewById(R.id.btnPlay);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        // The now-playing text has the form "chapter - book".
        assertEquals("Salt on the Stairs - The Lantern Keeper", ((TextView) activity.findViewById(R.id.textNowPlaying)).getText().toString());
        assertEquals(R.drawable.ic_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(90000, seekBar.getMax());
        int before = seekBar.getProgress();
        idleFor(2000);
        // Progress follows the clock: two seconds of idling must add at least 2000 ms.
        assertTrue(seekBar.getProgress() >= before + 2000);
        // Elapsed time is tapChapter's 2500 ms idle plus 2000 ms, which is 4500 ms, shown in whole
        // seconds as 0:04.
        assertEquals("0:04", ((TextView) activity.findViewById(R.id.textBufferDuration)).getText().toString());

        // A finger drags the thumb from 30 % to 60 % of the bar: playback goes on from there.
        float left = seekBar.getPaddingLeft(), width = seekBar.getWidth() - left - seekBar.getPaddingRight();
        // Each touch is at mid-height, and x is measured inside the bar's padding, so the
        // fractions map onto the track itself.
        float y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down at 30 %, three moves to 40, 50 and 60 %, then up at 60 %. Sixty percent of 90000 ms
        // is 54000 ms, and the 53000–57000 window allows for the second of playback that follows.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + width * 0.3f, y, 0));
        for (int i = 1; i <= 3; i++) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, left + width * (0.3f + i * 0.1f), y, 0));
        }
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, left + width * 0.6f, y, 0));
        idleFor(1000);
        long position = App.getBookPlaylistManager().getCurrentProgress().getPosition();
        assertTrue("position " + position, position >= 53000 && position <= 57000);
        assertEquals(PlaybackState.PLAYING, App.getBookPlaylistManager().getCurrentPlaybackState());
        // After the seek, the seek bar shows exactly the manager's current position.
        assertEquals(position, seekBar.getProgress());

        // Each click swaps the button between pause and play, and the icon shows the action the
        // next click will take.
        play.performClick();
        assertEquals(R.drawable.ic_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Back in the book list, the playing book's row is marked; after Stop and Back, none is.
        TestSupport.closeBook(book, app);
        // Only the first of the five book rows, the one whose chapter is playing, reports the
        // mark.
        assertEquals("[true, false, false, false, false]", marks(app));
        book = TestSupport.openBook(app, 0);
        activity = book.get();
        tapChapter(activity, 2);
        assertEquals("(Server error) What Came Ashore", ((TextView) activity.findViewById(R.id.textNowPlaying)).getText().toString());
        activity.findViewById(R.id.btnStop).performClick();
        // Stop hides the mini player again.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        TestSupport.closeBook(book, app);
        assertEquals("[false, false, false, false, false]", marks(app));
        // The app is destroyed before the server is stopped, the same order as the other tests.
        app.pause().stop().destroy();
        server.stop();
    }

    /**
     * Sends a real down and up touch to the centre of the row through the RecyclerView rather than
     * calling performClick, then idles 2.5 s so playback can start.
     */
    private static void tapChapter(PlayListActivity activity, int index) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewChapter);
        View row = list.findViewHolderForAdapterPosition(index).itemView;
        // Coordinates are the row's centre in the list's own space, which is what the list's
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(2500);
    }

    /** Whether each row of the book list is marked as playing. */
    private static String marks(ActivityController<NavigationActivity> app) {
        RecyclerView list = (RecyclerView) app.get().findViewById(R.id.lvExp);
        TestSupport.rows(list, R.id.downFileNameTxt);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each visible holder's getIsDownloading flag, which serves as the playing mark,
            // and formats the flags like List.toString.
            marks.append(i > 0 ? ", " : "[").append(((BookListAdapter.BookItemHolder) list.getChildViewHolder(list.getChildAt(i))).getIsDownloading());
        }
        return marks.append("]").toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
