/*
 * A chapter as a playlist item: the playlist reads the chapter name, the book's author, the book's
 * image and the chapter path through the IPlaylistItem getters. SqliteDb stores the chapter
 * through getTitle and getMediaUrl.
 */
package com.lanvanix.horror_audio_book.model;

import com.devbrackets.android.playlistcore.manager.IPlaylistItem;
import com.google.gson.Gson;

import java.util.List;

/**
 * One chapter: chapterId, chapterName, chapterPath and bookId are the Chapter columns of DbConfig
 * and the keys of the content server's JSON; the book's title, author and image are copied from
 * the BookModel it belongs to.
 */
public class ChapterModel implements IPlaylistItem {
    private int chapterId;
    private String chapterName;
    private String chapterPath;
    private int bookId;
    private String bookTitle;
    private String author;
    private String imageUrl;

    /**
     * With a null book the copied fields stay null, so getArtist, getArtworkUrl and getBookName
     * return null.
     */
    public ChapterModel(int chapterId, String chapterName, String chapterPath, int bookId, BookModel book) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterPath = chapterPath;
        this.bookId = bookId;
        if (book != null) {
            this.bookTitle = book.getTitle();
            this.author = book.getAuthor();
            this.imageUrl = book.getImageUrl();
        }
    }

    /**
     * Gson writes every field, the copied book fields included, so the JSON holds more than a
     * Chapter table row.
     */
    public static String getJsonFromArrayList(List<ChapterModel> chapterModels) {
        return new Gson().toJson(chapterModels);
    }

    /**
     * ChapterListAdapter compares this id alone to find the playing chapter.
     */
    public int getChapterId() {
        return chapterId;
    }

    public int getBookId() {
        return bookId;
    }

    /** The chapter's name. */
    @Override
    public String getTitle() {
        return chapterName;
    }

    /** The book's author. */
    @Override
    public String getArtist() {
        return author;
    }

    /** The book's image. */
    @Override
    public String getArtworkUrl() {
        return imageUrl;
    }

    /** The chapter's audio, chapterPath. */
    @Override
    public String getMediaUrl() {
        return chapterPath;
    }

    public String getBookName() {
        return bookTitle;
    }
}
