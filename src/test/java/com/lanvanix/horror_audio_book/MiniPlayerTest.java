package com.lanvanix.horror_audio_book;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a tapped chapter plays in the book screen's mini player. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void tappedChapterPlaysInTheMiniPlayer() throws Exception {
        TestSupport.newFragments();
        TestSupport.mediaInfo(90000, 300);
        BookModel book = new BookModel(501, "The Crypt", "Ann Author", "A dark tale.", "", 4.5f, 0);
        List<ChapterModel> chapters = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            chapters.add(new ChapterModel(5010 + i, "Chapter " + i, "http://127.0.0.1/crypt/" + i + ".mp3", 501, book));
        }
        App.getsqliteDB().insertBookItemList(Collections.singletonList(book));
        App.getsqliteDB().insertChapterItemList(chapters);
        CustomDB.putBook(App.getApplication(), book);

        Intent intent = new Intent().putExtra("bookId", 501).putExtra("bookImageUrl", "");
        PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
        idleFor(100);
        View miniPlayer = activity.findViewById(R.id.linearLayoutPlayingSong);
        assertEquals(View.GONE, miniPlayer.getVisibility());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewChapter);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(2500);

        ImageButton play = (ImageButton) activity.findViewById(R.id.btnPlay);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("Chapter 2 - The Crypt", ((TextView) activity.findViewById(R.id.textNowPlaying)).getText().toString());
        assertEquals(R.drawable.ic_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(90000, seekBar.getMax());
        int before = seekBar.getProgress();
        idleFor(2000);
        assertTrue(seekBar.getProgress() >= before + 2000);
        assertEquals("0:04", ((TextView) activity.findViewById(R.id.textBufferDuration)).getText().toString());

        play.performClick();
        assertEquals(R.drawable.ic_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.btnStop).performClick();
        assertEquals(View.GONE, miniPlayer.getVisibility());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
