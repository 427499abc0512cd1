package com.lanvanix.horror_audio_book;

import android.os.Looper;

import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;
import com.lanvanix.horror_audio_book.manager.BookPlaylistManager;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The manager's bounds and state sequence, played through Robolectric's MediaPlayer shadow. */
@RunWith(RobolectricTestRunner.class)
public class BookPlaylistManagerTest {
    private final List<String> events = new ArrayList<>();
    private final BookPlaylistManager manager = new BookPlaylistManager();

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/1.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 200));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/2.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 200));
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/bad.mp3"), new IOException("404"));
        manager.registerPlaylistListener(new PlaylistListener<ChapterModel>() {
            @Override
            public boolean onPlaylistItemChanged(ChapterModel item, boolean hasNext, boolean hasPrevious) {
                events.add(item.getTitle() + " " + hasNext + " " + hasPrevious);
                return false;
            }

            @Override
            public boolean onPlaybackStateChanged(PlaybackState state) {
                events.add(state.name());
                return false;
            }
        });
    }

    private void play(String... paths) {
        BookModel book = new BookModel(7, "Book", "Author", "", "", 4f, 0);
        List<ChapterModel> chapters = new ArrayList<>();
        for (String path : paths) {
            chapters.add(new ChapterModel(chapters.size() + 1, "c" + (chapters.size() + 1), "http://127.0.0.1/" + path, 7, book));
        }
        manager.setParameters(chapters, 0);
        manager.play(0, false);
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsInOrderStaysInBoundsAndStopsAtTheEnd() {
        play("1.mp3", "2.mp3");
        assertEquals(Arrays.asList("c1 true false", "RETRIEVING", "PREPARING"), events);
        manager.invokePrevious();
        idleFor(1500);
        assertEquals(Arrays.asList("c1 true false", "RETRIEVING", "PREPARING", "PLAYING"), events);
        assertEquals(1000, manager.getCurrentProgress().getPosition());
        assertEquals(3000, manager.getCurrentProgress().getDuration());

        events.clear();
        idleFor(2000);
        assertEquals(1, manager.getCurrentPosition());
        assertEquals(Arrays.asList("c2 false true", "RETRIEVING", "PREPARING", "PLAYING"), events);
        manager.invokeNext();
        assertEquals(1, manager.getCurrentPosition());
        assertEquals(4, events.size());

        idleFor(2500);
        assertEquals("STOPPED", events.get(events.size() - 1));
        assertEquals(PlaybackState.STOPPED, manager.getCurrentPlaybackState());
    }

    @Test
    public void failingSourceGivesError() {
        play("bad.mp3", "1.mp3");
        assertEquals(Arrays.asList("c1 true false", "RETRIEVING", "ERROR"), events);
        idleFor(1000);
        assertEquals(PlaybackState.ERROR, manager.getCurrentPlaybackState());
    }
}
