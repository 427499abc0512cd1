/*
 * Stand-in for the playlistcore library (com.devbrackets.android.playlistcore), which no registry
 * serves. The library's playback service is not needed here (ListPlaylistManager drives
 * android.media.MediaPlayer itself): only its PlaybackState enum is kept.
 */
package com.devbrackets.android.playlistcore.service;

public class PlaylistServiceCore {
    public enum PlaybackState {
        RETRIEVING, PREPARING, PLAYING, PAUSED, SEEKING, STOPPED, ERROR
    }
}
