/*
 * Holds an album name; Gson turns a list of them into a JSON array keyed by the private field name
 * albumName.
 */
package com.lanvanix.horror_audio_book.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * One stored album, by name.
 */
public class AlbumList {
    private String albumName;

    public AlbumList(String albumName) {
        this.albumName = albumName;
    }

    public static String getJsonFromArrayList(List<AlbumList> albumLists) {
        return new Gson().toJson(albumLists);
    }
}
