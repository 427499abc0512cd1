/*
 * A started service that plays one song at a time through a single MediaPlayer, which it creates
 * on first use and then reuses. Playback is asynchronous: restartMusic sets the source and
 * prepares, and onPrepared starts the sound. Other code reaches the running service through the
 * static getInstance to pause or resume.
 */
package com.lanvanix.horror_audio_book.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

import java.io.IOException;

/**
 * Plays the song at App.SONG_NUMBER of the stored song list (CustomDB.getSongList) through one
 * MediaPlayer. getInstance() is the running service, null before onCreate and after onDestroy.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {
    private static MusicService instance;
    private MediaPlayer player;

    public static MusicService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, even a repeated one, plays App.SONG_NUMBER again from its
        // beginning.
        restartMusic();
        // START_STICKY asks the system to recreate the service after killing it; that restart
        // plays the current song again, because the intent is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers use getInstance instead.
        return null;
    }

    /** Resumes the current song, or plays the song at App.SONG_NUMBER when none is loaded. */
    public void startMusic() {
        if (player == null) {
            restartMusic();
        } else if (!player.isPlaying()) {
            player.start();
        }
    }

    public void pauseMusic() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Loads the song now at App.SONG_NUMBER and plays it from its start once prepared. */
    public void restartMusic() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
        } else {
            // reset returns the player to its idle state so that a new data source can be set.
            player.reset();
        }
        try {
            // An App.SONG_NUMBER outside the stored list throws IndexOutOfBoundsException, which
            // this catch does not cover.
            player.setDataSource(CustomDB.getSongList(this).get(App.SONG_NUMBER).getPath());
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("MusicService", "cannot play song " + App.SONG_NUMBER, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        instance = null;
        super.onDestroy();
    }
}
