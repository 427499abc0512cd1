/*
 * Holds a song title and path; MusicService.restartMusic hands getPath to
 * MediaPlayer.setDataSource, and Gson turns a list of songs into a JSON array.
 */
package com.lanvanix.horror_audio_book.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * One stored song: its title and the path or URL MusicService plays.
 */
public class SongList {
    private String title;
    private String path;

    public SongList(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static String getJsonFromArrayList(List<SongList> songLists) {
        return new Gson().toJson(songLists);
    }

    public String getPath() {
        return path;
    }
}
