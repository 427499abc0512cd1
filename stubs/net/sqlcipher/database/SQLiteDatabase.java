/*
 * Stands in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (only what App and SqliteDb
 * call). SQLCipher's native library can't load on the JVM, so this hands on to
 * android.database.sqlite: nothing is encrypted on this host; the password is accepted and not used.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Each instance wraps one android.database.sqlite database and passes every call straight to it.
 */
public class SQLiteDatabase {

    /** Accepted and not used: no cursor factory is applied. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Would load SQLCipher's native library; android.database.sqlite needs none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
