/*
 * Stores app data as JSON strings in one private SharedPreferences file named by
 * PlayerConstants.MY_PREFS_NAME, with each kind of data under its own fixed key. Each get method
 * reads the raw string through getStringValueFromSharedPreference and parses it with the shared
 * Gson instance, using a TypeToken for lists so that element types survive generic erasure. Each
 * put method turns the value into JSON and writes it through putStringValueFromSharedPreference,
 * which overwrites any earlier value under the same key.
 */
package com.lanvanix.horror_audio_book.tinydb;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvanix.horror_audio_book.model.AlbumList;
import com.lanvanix.horror_audio_book.model.AppData;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.model.SongList;
import com.lanvanix.horror_audio_book.util.PlayerConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :  Shared Preferences
 **/
public class CustomDB {

    /**
     * Keys in the preferences file; each key holds one whole JSON document, so storing a list
     * replaces the entire earlier list.
     */
    private static final String SONG_LIST_TAG = "SongListTag";
    private static final String CHAPTER_LIST_TAG = "ChapterListTag";
    private static final String APP_LIST_TAG = "AppListTag";
    private static final String BOOK_TAG = "BookTag";
    private static final String ALBUM_LIST_TAG = "AlbumListTag";
    private static final String VERSION_TAG = "version";

    /**
     * One Gson instance shared by every reader and by the book writer.
     */
    static Gson gson = new Gson();

    public static List<SongList> getSongList(Context context) {
        List<SongList> songListArrayList;
        String songListAsString = getStringValueFromSharedPreference(SONG_LIST_TAG, context);
        // The anonymous TypeToken subclass captures List<SongList>, so Gson builds SongList
        // elements instead of generic maps.
        final Type type = new TypeToken<List<SongList>>() {
        }.getType();
        songListArrayList = gson.fromJson(songListAsString, type);
        // Gson gives null when nothing was stored under the key, so callers get an empty list here
        // instead.
        if (songListArrayList == null) {
            songListArrayList = new ArrayList<SongList>();
        }
        return songListArrayList;
    }

    public static List<ChapterModel> getChapterList(Context context) {
        List<ChapterModel> songListArrayList;
        String songListAsString = getStringValueFromSharedPreference(CHAPTER_LIST_TAG, context);
        final Type type = new TypeToken<List<ChapterModel>>() {
        }.getType();
        songListArrayList = gson.fromJson(songListAsString, type);
        if (songListArrayList == null) {
            songListArrayList = new ArrayList<ChapterModel>();
        }
        return songListArrayList;
    }

    public static List<AlbumList> getAlbumList(Context context) {
        List<AlbumList> songListArrayList;
        String songListAsString = getStringValueFromSharedPreference(ALBUM_LIST_TAG, context);
        final Type type = new TypeToken<List<AlbumList>>() {
        }.getType();
        songListArrayList = gson.fromJson(songListAsString, type);
        // Unlike the song and chapter readers, this returns null when no album list has been
        // stored.
        return songListArrayList;
    }



    public static List<AppData> getAppList(Context context) {
        List<AppData> songListArrayList;
        String songListAsString = getStringValueFromSharedPreference(APP_LIST_TAG, context);
        final Type type = new TypeToken<List<AppData>>() {
        }.getType();
        songListArrayList = gson.fromJson(songListAsString, type);
        // Returns null when no app list has been stored.
        return songListArrayList;
    }

    public static BookModel getBook(Context context) {
        BookModel songListArrayList;
        String songListAsString = getStringValueFromSharedPreference(BOOK_TAG, context);
        // Parses a single object, so no TypeToken is needed; this gives null before putBook has
        // ever run.
        songListArrayList = gson.fromJson(songListAsString, BookModel.class);
        return songListArrayList;
    }


    public static boolean putSongList(Context context, List<SongList> songLists) {
        // List writers serialize through the model class's own getJsonFromArrayList, while putBook
        // uses the shared Gson instance.
        return putStringValueFromSharedPreference(SONG_LIST_TAG, SongList.getJsonFromArrayList(songLists), context);
    }

    public static boolean putChapterList(Context context, List<ChapterModel> songLists) {
        return putStringValueFromSharedPreference(CHAPTER_LIST_TAG, ChapterModel.getJsonFromArrayList(songLists), context);
    }

    public static boolean putAppList(Context context, List<AppData> appDatas) {
        return putStringValueFromSharedPreference(APP_LIST_TAG, AppData.getJsonFromArrayList(appDatas), context);
    }

    public static boolean putAlbumList(Context context, List<AlbumList> albumLists) {
        return putStringValueFromSharedPreference(ALBUM_LIST_TAG, AlbumList.getJsonFromArrayList(albumLists), context);
    }

    public static boolean putBook(Context context, BookModel bookModel) {
        return putStringValueFromSharedPreference(BOOK_TAG, gson.toJson(bookModel), context);
    }

    /**
     * Writes synchronously with commit(). The true result only means a context was present,
     * because commit's own outcome is not checked. A null context writes nothing and gives false.
     */
    public static boolean putStringValueFromSharedPreference(String key, String value, Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PlayerConstants.MY_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        }
        return false;
    }

    public static String getStringValueFromSharedPreference(String key, Context context) {
        // Needs a non-null context; gives null for a key that was never written.
        SharedPreferences prefs = context.getSharedPreferences(PlayerConstants.MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static void removeStringValueFromSharedPreference(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PlayerConstants.MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        // apply() writes in the background, so the removal may not be on disk when this returns,
        // unlike the commit() used by the put methods.
        editor.apply();
    }

    public static String getVersion(Context context) {
        return getStringValueFromSharedPreference(VERSION_TAG, context);
    }

    public static void putVersion(String version, Context context) {
        if(context != null) {
            putStringValueFromSharedPreference(VERSION_TAG, version, context);
        }
    }
}
