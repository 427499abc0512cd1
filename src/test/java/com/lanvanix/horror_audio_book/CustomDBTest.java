/*
 * Stores one value of each kind CustomDB holds, then reads each back under Robolectric's
 * application context. Models are compared through their Gson JSON, so the check covers every
 * serialised field without relying on the model classes defining equals.
 */
package com.lanvanix.horror_audio_book;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvanix.horror_audio_book.model.AlbumList;
import com.lanvanix.horror_audio_book.model.AppData;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.model.SongList;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CustomDBTest {

    @Test
    public void storedListsAndValuesReadBack() {
        Context c = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // Before anything is stored, the song and chapter lists come back empty rather than null.
        assertTrue(CustomDB.getSongList(c).isEmpty() && CustomDB.getChapterList(c).isEmpty());

        BookModel book = new BookModel(7, "The Well", "Ann Moor", "Deep.", "http://h/7.png", 4.5f, 1);
        List<SongList> songs = Arrays.asList(new SongList("One", "/m/1.mp3"), new SongList("Two", "http://h/2.mp3"));
        List<ChapterModel> chapters = Arrays.asList(new ChapterModel(71, "Down", "http://h/71.mp3", 7, book));
        List<AlbumList> albums = Arrays.asList(new AlbumList("Night"), new AlbumList("Fog"));
        List<AppData> apps = Arrays.asList(new AppData("Reader", "com.example.reader"));
        CustomDB.putSongList(c, songs);
        CustomDB.putChapterList(c, chapters);
        CustomDB.putAlbumList(c, albums);
        CustomDB.putAppList(c, apps);
        CustomDB.putBook(c, book);
        // putVersion takes the value before the context, unlike the other put calls here.
        CustomDB.putVersion("12", c);

        // Matching JSON means the stored list kept its order and every field of each song.
        assertEquals(gson.toJson(songs), gson.toJson(CustomDB.getSongList(c)));
        // After the round trip, a song path that is an http URL is kept the same as a local path.
        assertEquals("http://h/2.mp3", CustomDB.getSongList(c).get(1).getPath());
        assertEquals(gson.toJson(chapters), gson.toJson(CustomDB.getChapterList(c)));
        assertEquals(gson.toJson(albums), gson.toJson(CustomDB.getAlbumList(c)));
        assertEquals(gson.toJson(apps), gson.toJson(CustomDB.getAppList(c)));
        assertEquals(gson.toJson(book), gson.toJson(CustomDB.getBook(c)));
        assertEquals("12", CustomDB.getVersion(c));
    }
}
