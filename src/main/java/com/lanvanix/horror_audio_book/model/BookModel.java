/*
 * One book as stored in the Book table and read back by SqliteDb.selectColumnsOfBook; the class
 * has no setters.
 */
package com.lanvanix.horror_audio_book.model;

/**
 * One book: the fields are the Book columns of DbConfig and the keys of the content server's JSON.
 */
public class BookModel {
    private int bookId;
    private String title;
    private String author;
    private String description;
    private String imageUrl;
    private float rating;
    /**
     * 1 marks a favourite: FavBookListFragment lists the rows with favourite = 1, and
     * getIsFavouriteBook gives 0 for a book that has no row.
     */
    private int favourite;

    /**
     * The argument order matches the value order that insertBookItemList writes, so the two must
     * change together.
     */
    public BookModel(int bookId, String title, String author, String description, String imageUrl,
                     float rating, int favourite) {
        this.bookId = bookId;
        this.title = title;
        this.author = author;
        this.description = description;
        this.imageUrl = imageUrl;
        this.rating = rating;
        this.favourite = favourite;
    }

    public int getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getRating() {
        return rating;
    }

    public int getFavourite() {
        return favourite;
    }
}
