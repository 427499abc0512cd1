/*
 * Tests the SqliteDb that App shares, whose rows persist between uses, so clear empties the Book
 * and Chapter tables before every test. One test opens the database file directly to compare each
 * table's columns with DbConfig. The others check insert-or-replace by id, inserts larger than one
 * batch, and the where, order, limit, distinct-author and favourite queries.
 */
package com.lanvanix.horror_audio_book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.sql.SqliteDb;
import com.lanvanix.horror_audio_book.util.DbConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The SqliteDb rules the book load rests on, through App's database. */
@RunWith(RobolectricTestRunner.class)
public class SqliteDbTest {
    private SqliteDb db;

    @Before
    public void clear() {
        db = App.getsqliteDB();
        db.executeQuery("delete from Book");
        db.executeQuery("delete from Chapter");
    }

    private static BookModel book(int id, String title, String author) {
        // Gives each field a value derived from the id, for example id 1 gives "d1", "img1" and a
        // rating of 0.5.
        return new BookModel(id, title, author, "d" + id, "img" + id, id / 2f, 0);
    }

    @Test
    public void tablesFollowDbConfig() {
        // Opens the same file by DbConfig.DB_NAME, outside SqliteDb, so the schema is read from
        // the database itself.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DbConfig.DB_NAME).getPath(), null, 0);
        for (int t = 0; t < DbConfig.TABLE_NAMES.length; t++) {
            Cursor c = raw.rawQuery("pragma table_info(" + DbConfig.TABLE_NAMES[t] + ")", null);
            List<String> columns = new ArrayList<>();
            List<String> expected = new ArrayList<>();
            while (c.moveToNext()) columns.add(c.getString(1) + " " + c.getString(2));
            c.close();
            for (int i = 0; i < DbConfig.TABLE_ITEM[t].length; i++)
                expected.add(DbConfig.TABLE_ITEM[t][i] + " " + DbConfig.TABLE_TYPE[t][i]);
            // The comparison is by list, so the columns must also appear in DbConfig's order.
            assertEquals(expected, columns);
        }
        raw.close();
    }

    @Test
    public void insertOrReplaceKeepsOneRowWithNewValues() {
        db.insertBookItemList(Arrays.asList(book(1, "Old", "A")));
        // A second insert with book id 1 replaces the first row rather than adding another.
        db.insertBookItemList(Arrays.asList(book(1, "New", "B")));
        List<BookModel> books = db.selectColumnsOfBook("Book", "", "", "");
        assertEquals(1, books.size());
        assertEquals("New", books.get(0).getTitle());
        assertEquals("B", books.get(0).getAuthor());
        assertEquals(0.5f, books.get(0).getRating(), 0);

        BookModel b = books.get(0);
        // Both chapters have id 7 and belong to book 1, so the second replaces the first.
        db.insertChapterItemList(Arrays.asList(new ChapterModel(7, "c", "p", 1, null),
                new ChapterModel(7, "c2", "p2", 1, null)));
        // Passing the book fills each chapter's book name, artist and artwork from it, which gives
        // "New", "B" and "img1".
        List<ChapterModel> chapters = db.selectColumnsOfChapter("Chapter", " where bookId = 1", "", "", b);
        assertEquals(1, chapters.size());
        assertEquals("c2", chapters.get(0).getTitle());
        assertEquals("p2", chapters.get(0).getMediaUrl());
        assertEquals("New", chapters.get(0).getBookName());
        assertEquals("B", chapters.get(0).getArtist());
        assertEquals("img1", chapters.get(0).getArtworkUrl());
    }

    @Test
    public void batchesPastMaxDataInsertAreAllStored() {
        List<BookModel> books = new ArrayList<>();
        List<ChapterModel> chapters = new ArrayList<>();
        // 2 × MAX_DATA_INSERT + 1 items fill two whole batches and leave one item over; with a
        // batch size of 50, that is 101 items.
        for (int i = 1; i <= 2 * DbConfig.MAX_DATA_INSERT + 1; i++) {
            books.add(book(i, "t" + i, "a"));
            chapters.add(new ChapterModel(i, "c" + i, "p" + i, i, null));
        }
        db.insertBookItemList(books);
        db.insertChapterItemList(chapters);
        assertEquals(books.size(), db.selectColumnsOfBook("Book", "", "", "").size());
        // Chapters can be selected with a null book when no book fields are needed.
        assertEquals(chapters.size(), db.selectColumnsOfChapter("Chapter", "", "", "", null).size());
    }

    @Test
    public void whereOrderLimitDistinctAuthorsAndFavourite() {
        db.insertBookItemList(Arrays.asList(book(1, "C", "Ann"), book(2, "A", "Bob"),
                book(3, "B", "Ann"), book(4, "D", "Various"), book(5, "E", "")));
        // Clauses are passed as raw SQL fragments, with the where clause starting with a space;
        // the test expects Ann's books back in id order, 1 then 3.
        List<BookModel> ann = db.selectColumnsOfBook("Book", " Where author = 'Ann'", "", "");
        assertEquals(Arrays.asList(1, 3), Arrays.asList(ann.get(0).getBookId(), ann.get(1).getBookId()));
        // Ordering by title with limit "2" returns A and B, leaving out C, D and E.
        List<BookModel> sorted = db.selectColumnsOfBook("Book", "", "title", "2");
        assertEquals(2, sorted.size());
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(sorted.get(0).getTitle(), sorted.get(1).getTitle()));
        // Excluding "Various" and empty authors, then ordering by author, gives Ann once even
        // though she wrote two books.
        assertEquals(Arrays.asList("Ann", "Bob"), db.selectDistictAuthorColumnsOfBook("Book",
                " where author != 'Various' and author != ''", "author", ""));

        assertEquals(0, db.getIsFavouriteBook(99));
        // Setting the column directly shows that getIsFavouriteBook reads the favourite column for
        // that id only.
        db.executeQuery("update Book set favourite = 1 where bookId = 2");
        assertEquals(1, db.getIsFavouriteBook(2));
        assertEquals(0, db.getIsFavouriteBook(1));
    }
}
