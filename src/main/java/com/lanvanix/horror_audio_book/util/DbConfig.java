/*
 * Holds a database's name and version together with each table's column layout, described by three
 * parallel arrays of column names, SQL types and extra clauses.
 */
package com.lanvanix.horror_audio_book.util;

public class DbConfig {

    public static final String DB_NAME = "horror_book.db";
    public static final int DB_VERSION = 100;
    public static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    public static final int MAX_DATA_INSERT = 400;

    public static final String TABLE_BOOK = "Book";

    public static final String TABLE_CHAPTER = "Chapter";





    /**
     * Entries at the same index belong together, for example bookId with INTEGER and " PRIMARY
     * KEY", and rating with FLOAT and " default 0.0", so all three Book arrays must keep seven
     * entries in one order.
     */
    public static final String[] BookName = new String[]{"bookId", "title", "author",
            "description", "imageUrl", "rating", "favourite"};
    public static final String[] BookType = new String[]{"INTEGER",
            "TEXT", "TEXT", "TEXT", "TEXT", "FLOAT", "INTEGER"};
    public static final String[] BookProperty = new String[]{" PRIMARY KEY",
            "", "", "", "", " default 0.0", " default 0"};

    public static final String[] ChapterName = new String[]{"chapterId", "chapterName",
            "chapterPath", "bookId"};
    public static final String[] ChapterType = new String[]{"INTEGER",
            "TEXT", "TEXT", "INTEGER"};
    public static final String[] ChapterProperty = new String[]{" PRIMARY KEY",
            "", "", ""};


    /**
     * The four table arrays are indexed alike: index 0 is Book with its Book arrays and index 1 is
     * Chapter with its Chapter arrays.
     */
    public static String[] TABLE_NAMES = new String[]{TABLE_BOOK, TABLE_CHAPTER};
    public static String[][] TABLE_ITEM = new String[][]{BookName,
            ChapterName};
    public static String[][] TABLE_TYPE = new String[][]{BookType,
            ChapterType};
    public static String[][] TABLE_PROPERTY = new String[][]{BookProperty,
            ChapterProperty};

}
