/*
 * Tests of Controls' static play, pause, next and previous calls against a MusicService run under
 * Robolectric. storeSongs stores three songs whose paths end in their own index, so assertPlays
 * can tell which song is loaded from the player's data source. Robolectric only records a started
 * service, so startService creates it from an intent and registers it with the ActivityManager
 * shadow as running. Only then do the Controls calls reach a live MusicService instance.
 */
package com.lanvanix.horror_audio_book;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.controls.Controls;
import com.lanvanix.horror_audio_book.model.SongList;
import com.lanvanix.horror_audio_book.service.MusicService;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Controls over three stored songs; the test starts MusicService as the host does. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeSongs() {
        TestSupport.mediaInfo(600000, 10);
        CustomDB.putSongList(app, Arrays.asList(new SongList("A", "/m/0"), new SongList("B", "/m/1"), new SongList("C", "/m/2")));
        // SONG_NUMBER is static and shared, so it is reset so that each test starts at song 0.
        App.SONG_NUMBER = 0;
    }

    private ServiceController<MusicService> startService(Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1, as the
        // system would for a startService call.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicService.class);
        // Lists the service as running, so any lookup of running services through ActivityManager
        // finds it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return service;
    }

    private MediaPlayer player() {
        // The player is read by reflection from the private "player" field of the current
        // MusicService instance.
        return ReflectionHelpers.getField(MusicService.getInstance(), "player");
    }

    /** Song `index` plays from its start; then five seconds pass. */
    private void assertPlays(int index) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(index, App.SONG_NUMBER);
        assertEquals(DataSource.toDataSource("/m/" + index), shadowOf(player()).getDataSource());
        // A position under 1000 ms shows the song started from its beginning rather than resuming
        // an earlier one.
        assertTrue(player().isPlaying() && player().getCurrentPosition() < 1000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void playMusicStartsTheServiceThatPlaysPausesAndResumes() throws Exception {
        // With no service running yet, next and previous must leave SONG_NUMBER at 0.
        Controls.nextControl(app);
        Controls.previousControl(app);
        assertEquals(0, App.SONG_NUMBER);

        new Controls().playMusic(app);
        Intent started = null;
        for (int i = 0; started == null && i < 200; i++) {
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals("PLAY", started.getAction());
        ServiceController<MusicService> service = startService(started);
        assertPlays(0);
        MediaPlayer player = player();
        Controls.pauseControl(app);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        Controls.playControl(app);
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= 5000);

        service.destroy();
        assertNull(MusicService.getInstance());
        // Destroying the service clears the static instance and releases the player, which the
        // shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        ServiceController<MusicService> service = startService(new Intent("PLAY"));
        assertPlays(0);
        // With three songs, next steps down with wrap-around and previous steps up: next 0→2→1,
        // then previous 1→2→0.
        Controls.nextControl(app);
        assertPlays(2);
        Controls.nextControl(app);
        assertPlays(1);
        Controls.previousControl(app);
        assertPlays(2);
        Controls.previousControl(app);
        assertPlays(0);

        // With an empty stored list, next and previous must leave SONG_NUMBER at 0 instead of
        // failing.
        CustomDB.putSongList(app, new ArrayList<SongList>());
        Controls.nextControl(app);
        Controls.previousControl(app);
        assertEquals(0, App.SONG_NUMBER);
        service.destroy();
    }
}
