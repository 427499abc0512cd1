/*
 * Looks up every chapter of a book in the local database and streams each chapter's media URL, in
 * the order returned, into one file on a background thread. It then shows a Toast with the result.
 * Any IOException, including a non-success HTTP status, skips the remaining chapters, deletes the
 * partly written file and reports failure.
 */
package com.lanvanix.horror_audio_book.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads a book for offline listening: its chapters' audio, in order, one after another, into
 * one file. A failed download deletes the partial file. The user is told the outcome by a Toast.
 */
public class BookDownloader extends AsyncTask<Void, Void, Boolean> {
    /**
     * Static, so every downloader instance shares one client.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final BookModel book;
    private final File file;

    public BookDownloader(Context context, BookModel book, File file) {
        // Keeping the application context means the task does not hold an Activity that may finish
        // before onPostExecute runs.
        this.context = context.getApplicationContext();
        this.book = book;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<ChapterModel> chapters = App.getsqliteDB().selectColumnsOfChapter("Chapter", " where bookId = ?", "", "", book, String.valueOf(book.getBookId()));
        try {
            // Opening the sink creates or truncates the file; a failure to open it lands in the
            // catch below.
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                // An empty chapter list leaves an empty file and still reports success.
                for (ChapterModel chapter : chapters) {
                    Response response = client.newCall(new Request.Builder().url(chapter.getMediaUrl()).build()).execute();
                    try {
                        if (!response.isSuccessful()) {
                            // Throwing here reuses the catch below, so an error status deletes the
                            // file just as a network failure does.
                            throw new IOException("HTTP " + response.code() + " for " + chapter.getMediaUrl());
                        }
                        sink.writeAll(response.body().source());
                    } finally {
                        // Closing the body in finally releases the response even when writeAll
                        // fails midway.
                        response.body().close();
                    }
                }
            } finally {
                // The sink is closed before the catch runs, so the delete acts on a closed file.
                sink.close();
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Toast.makeText(context, (done ? "Downloaded " : "Download failed: ") + file.getName(), Toast.LENGTH_LONG).show();
    }
}
