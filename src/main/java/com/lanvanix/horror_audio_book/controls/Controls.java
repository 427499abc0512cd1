/*
 * Static handlers drive MusicService for play, pause and track stepping, and each shows a short
 * toast. The step handlers act only while the service is running. They move the shared
 * App.SONG_NUMBER index through the list stored in CustomDB with wrap-around, then restart the
 * service's playback. playMusic instead starts the service through a "PLAY" intent when it is not
 * running.
 */
package com.lanvanix.horror_audio_book.controls;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.model.SongList;
import com.lanvanix.horror_audio_book.service.MusicService;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;
import com.lanvanix.horror_audio_book.util.UtilFunctions;

import java.util.List;

/**
 *
 * Class to manage playing and pausing the music
 */
public class Controls {
    static String LOG_CLASS = "Controls";

    /**
     * Relies on MusicService.getInstance() returning a live service; unlike the step handlers, no
     * running check is made here.
     */
    public static void playControl(Context context) {
        MusicService.getInstance().startMusic();
        Toast.makeText(context, "Play", Toast.LENGTH_SHORT).show();

    }

    public static void pauseControl(Context context) {
        MusicService.getInstance().pauseMusic();
        Toast.makeText(context, "Pause", Toast.LENGTH_SHORT).show();
    }

    public static void nextControl(Context context) {
        boolean music_service_is_running = UtilFunctions.isServiceRunning(MusicService.class.getName(), context);
        if(music_service_is_running) {
            List<SongList> songLists = CustomDB.getSongList(context);
            if(songLists.size() > 0) {
                // Steps the index down: for a list of 5, index 3 becomes 2 and index 0 wraps to 4.
                if(App.SONG_NUMBER > 0) {
                    App.SONG_NUMBER--;
                }
                else {
                    App.SONG_NUMBER = songLists.size() - 1;
                }
                MusicService.getInstance().restartMusic();
            }
            Toast.makeText(context, "next", Toast.LENGTH_SHORT).show();
        }
    }

    public static void previousControl(Context context) {
        boolean music_service_is_running = UtilFunctions.isServiceRunning(MusicService.class.getName(), context);

        if(music_service_is_running) {
            List<SongList> songLists = CustomDB.getSongList(context);
            if(songLists.size() > 0) {
                // Steps the index up: for a list of 5, index 3 becomes 4 and index 4 wraps to 0;
                // an empty list leaves the index unchanged, though the toast still shows.
                if(App.SONG_NUMBER < songLists.size() - 1) {
                    App.SONG_NUMBER++;
                }
                else {
                    App.SONG_NUMBER = 0;
                }
                MusicService.getInstance().restartMusic();
            }
            Toast.makeText(context, "Prev", Toast.LENGTH_SHORT).show();
        }

    }

    public void playMusic(Context context) {
        boolean music_service_is_running = UtilFunctions.isServiceRunning(MusicService.class.getName(), context);
        List<SongList> songLists = CustomDB.getSongList(context);

        // get throws if the list is empty or SONG_NUMBER is past its end, so the index must
        // already be valid when this is called.
        SongList songList = songLists.get(App.SONG_NUMBER);

        if(!music_service_is_running) {
            // Start the music service on a separate thread
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Setting the package limits the implicit "PLAY" action to a component of this
                    // app.
                    context.startService(new Intent("PLAY").setPackage(context.getPackageName()));
                }
            };
            new Thread(runnable).start();
        }
        else {
           MusicService.getInstance().restartMusic();
        }
    }
}
