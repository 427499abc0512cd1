/*
 * Holds process-wide state: on start it turns on StrictMode logging, creates the two playlist
 * managers, routes ExoMedia's HTTP streaming through OkHttp, loads the SQLCipher native libraries
 * and opens the shared database. Other classes reach these objects through the static getters.
 * They also share the static click counters and the SONG_NUMBER index as mutable globals. The
 * getters return null until onCreate has run, and again after onTerminate clears them.
 */
package com.lanvanix.horror_audio_book.app;

import android.app.Application;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.devbrackets.android.exomedia.ExoMedia;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.lanvanix.horror_audio_book.manager.BookPlaylistManager;
import com.lanvanix.horror_audio_book.manager.PlaylistManager;
import com.lanvanix.horror_audio_book.sql.SqliteDb;

import net.sqlcipher.database.SQLiteDatabase;

import okhttp3.OkHttpClient;

public class App extends Application {
    public static final String TAG = App.class.getSimpleName();

    public static boolean COMPLETED = false;
    public static boolean PREPARED = false;
    /**
     * Index of the current item in the stored song list; Controls steps it with wrap-around and
     * BookListFragment sets it to the tapped row.
     */
    public static int SONG_NUMBER = 0;
    private static SqliteDb sqliteDbInstance;
    private static App mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static PlaylistManager playlistManager;
    private static BookPlaylistManager bookPlaylistManager;
    private static App application;

    @Override
    public void onCreate() {
        // Logs disk and network access on the main thread
        enableStrictMode();

        super.onCreate();

        application = this;

        // Init the playlist managers
        playlistManager = new PlaylistManager();
        bookPlaylistManager = new BookPlaylistManager();

        // Configure ExoMedia
        configureExoMedia();

        // The SQLCipher native libraries must be loaded before SqliteDb is built or opened, so
        // this call has to stay ahead of the next two lines.
        SQLiteDatabase.loadLibs(this);
        sqliteDbInstance = new SqliteDb(this);
        sqliteDbInstance.open();
    }

    /**
     * Compared with the counters below by a strict greater-than in
     * BookListFragment.showInterstitialAds: with 0 the first download click qualifies, and with 1
     * the second episode click does.
     */
    public static final int MAX_DOWNLOAD_CLICK=0;
    public static final int MAX_EPISODE_CLICK=1;
    public static final int MAX_PLAY_PAUSE_CLICK=3;

    public static int countDownloadClick=0;
    public static int countEpisodeClick=0;
    public static int countPlayPuaseForWordClick=0;

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The database is closed before its field is set to null, since nothing could reach it to
        // close it afterwards.
        sqliteDbInstance.close();
        application = null;

        playlistManager = null;
        bookPlaylistManager = null;
        sqliteDbInstance=null;
    }

    public static SqliteDb getsqliteDB() {
        return sqliteDbInstance;
    }

    public static PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    public static BookPlaylistManager getBookPlaylistManager() {
        return bookPlaylistManager;
    }

    public static App getApplication() {
        return application;
    }

    private void enableStrictMode() {
        // penaltyLog only writes a log entry for each violation, so disk or network work on the
        // main thread is reported without stopping the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());
    }

    private void configureExoMedia() {
        // Custom ExoPlayer OkHttp DataSource factory
        ExoMedia.setHttpDataSourceFactoryProvider(new ExoMedia.HttpDataSourceFactoryProvider() {
            @NonNull
            @Override
            public HttpDataSource.BaseFactory provide(@NonNull String userAgent, @Nullable TransferListener<? super DataSource> listener) {
                // A new OkHttpClient is built each time ExoMedia asks for a factory; the user
                // agent and transfer listener are passed straight through.
                return new OkHttpDataSourceFactory(new OkHttpClient(), userAgent, listener);
            }
        });
    }
}
