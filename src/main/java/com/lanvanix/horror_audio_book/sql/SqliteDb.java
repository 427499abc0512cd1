/*
 * Opens the encrypted database through SQLCipher's SQLiteOpenHelper and maps Book and Chapter rows
 * to BookModel and ChapterModel. open must run before any query, because every method uses the db
 * field that it sets. Query text is put together from caller-given parts, and ? arguments are
 * bound only where a caller passes them. Inserts run as batched insert-or-replace transactions.
 */
package com.lanvanix.horror_audio_book.sql;

import android.content.Context;
import android.database.Cursor;

import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.util.DbConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database (DbConfig.DB_NAME, opened with DbConfig.DB_PASSWORD): the Book and Chapter
 * tables built from DbConfig's parallel arrays.
 */
public class SqliteDb extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public SqliteDb(Context context) {
        super(context, DbConfig.DB_NAME, null, DbConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table's statement joins name, type and property per column: for columns a and b it
        // reads "create table if not exists T (a TYPE PROP, b TYPE PROP)". The property is
        // appended with no space, so a non-empty property must begin with one.
        for (int t = 0; t < DbConfig.TABLE_NAMES.length; t++) {
            StringBuilder sql = new StringBuilder("create table if not exists " + DbConfig.TABLE_NAMES[t] + " (");
            for (int i = 0; i < DbConfig.TABLE_ITEM[t].length; i++) {
                sql.append(i > 0 ? ", " : "").append(DbConfig.TABLE_ITEM[t][i]).append(" ")
                        .append(DbConfig.TABLE_TYPE[t][i]).append(DbConfig.TABLE_PROPERTY[t][i]);
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses "if not exists", so an upgrade only adds missing tables; existing
        // tables keep their columns and rows.
        onCreate(db);
    }

    public void open() {
        // Until this runs, db is null and every other method fails.
        db = getWritableDatabase(DbConfig.DB_PASSWORD);
    }

    /**
     * The given where text, then " order by " and " limit " parts when they are not empty; args
     * are bound to the where text's ? marks.
     */
    private Cursor select(String columns, String table, String where, String orderBy, String limit, String... args) {
        // where goes straight after the table name, so it must start with a space; an orderBy of
        // "title" and a limit of "10" add " order by title limit 10".
        String sql = "select " + columns + " from " + table + where;
        if (!orderBy.isEmpty()) sql += " order by " + orderBy;
        if (!limit.isEmpty()) sql += " limit " + limit;
        return db.rawQuery(sql, args);
    }

    public List<BookModel> selectColumnsOfBook(String table, String where, String orderBy, String limit) {
        List<BookModel> books = new ArrayList<>();
        Cursor c = select("*", table, where, orderBy, limit);
        while (c.moveToNext()) {
            // Columns are looked up by name, so a missing column throws IllegalArgumentException
            // instead of reading the wrong index.
            books.add(new BookModel(c.getInt(c.getColumnIndexOrThrow("bookId")),
                    c.getString(c.getColumnIndexOrThrow("title")),
                    c.getString(c.getColumnIndexOrThrow("author")),
                    c.getString(c.getColumnIndexOrThrow("description")),
                    c.getString(c.getColumnIndexOrThrow("imageUrl")),
                    c.getFloat(c.getColumnIndexOrThrow("rating")),
                    c.getInt(c.getColumnIndexOrThrow("favourite"))));
        }
        c.close();
        return books;
    }

    public List<ChapterModel> selectColumnsOfChapter(String table, String where, String orderBy, String limit, BookModel book, String... args) {
        List<ChapterModel> chapters = new ArrayList<>();
        // The same book goes into every ChapterModel, so all chapters from one call share its
        // title, author and image.
        Cursor c = select("*", table, where, orderBy, limit, args);
        while (c.moveToNext()) {
            chapters.add(new ChapterModel(c.getInt(c.getColumnIndexOrThrow("chapterId")),
                    c.getString(c.getColumnIndexOrThrow("chapterName")),
                    c.getString(c.getColumnIndexOrThrow("chapterPath")),
                    c.getInt(c.getColumnIndexOrThrow("bookId")), book));
        }
        c.close();
        return chapters;
    }

    public List<String> selectDistictAuthorColumnsOfBook(String table, String where, String orderBy, String limit) {
        List<String> authors = new ArrayList<>();
        Cursor c = select("distinct author", table, where, orderBy, limit);
        while (c.moveToNext()) {
            authors.add(c.getString(0));
        }
        c.close();
        return authors;
    }

    public void insertBookItemList(List<BookModel> books) {
        List<Object[]> rows = new ArrayList<>();
        for (BookModel b : books) {
            rows.add(new Object[]{b.getBookId(), b.getTitle(), b.getAuthor(), b.getDescription(),
                    b.getImageUrl(), b.getRating(), b.getFavourite()});
        }
        // The values follow BookModel's constructor order, and DbConfig.BookName must list the
        // columns in that same order.
        insertOrReplace(DbConfig.TABLE_BOOK, DbConfig.BookName, rows);
    }

    public void insertChapterItemList(List<ChapterModel> chapters) {
        List<Object[]> rows = new ArrayList<>();
        for (ChapterModel c : chapters) {
            // The order is chapter id, name, path, book id, matching DbConfig.ChapterName.
            rows.add(new Object[]{c.getChapterId(), c.getTitle(), c.getMediaUrl(), c.getBookId()});
        }
        insertOrReplace(DbConfig.TABLE_CHAPTER, DbConfig.ChapterName, rows);
    }

    /** Values in the order of columns; one transaction per DbConfig.MAX_DATA_INSERT rows. */
    private void insertOrReplace(String table, String[] columns, List<Object[]> rows) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length; i++) marks.append(i > 0 ? ",?" : "?");
        String sql = "insert or replace into " + table + " (" + String.join(",", columns) + ") values (" + marks + ")";
        // Rows go in batches of DbConfig.MAX_DATA_INSERT: with 250 rows and a batch size of 100
        // there are three transactions, holding rows 0–99, 100–199 and 200–249. An empty list
        // opens none.
        for (int start = 0; start < rows.size(); start += DbConfig.MAX_DATA_INSERT) {
            db.beginTransaction();
            try {
                for (Object[] row : rows.subList(start, Math.min(rows.size(), start + DbConfig.MAX_DATA_INSERT))) {
                    // A row whose key already exists replaces the stored row, so inserting a book
                    // again overwrites its favourite value with the model's value.
                    db.execSQL(sql, row);
                }
                db.setTransactionSuccessful();
            } finally {
                // If a row throws, setTransactionSuccessful is skipped and endTransaction rolls
                // back only the current batch; earlier batches stay committed and the exception
                // propagates.
                db.endTransaction();
            }
        }
    }

    public int getIsFavouriteBook(int bookId) {
        Cursor c = db.rawQuery("select favourite from " + DbConfig.TABLE_BOOK + " where bookId = ?",
                new String[]{String.valueOf(bookId)});
        // A book with no row reads as 0, not favourite.
        int favourite = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return favourite;
    }

    public void executeQuery(String sql) {
        db.execSQL(sql);
    }
}
