/*
 * Stand-in for the playlistcore library (com.devbrackets.android.playlistcore), which no registry
 * serves: the item that a ListPlaylistManager plays.
 */
package com.devbrackets.android.playlistcore.manager;

public interface IPlaylistItem {
    /** The URL or path that the player opens. */
    String getMediaUrl();

    String getTitle();

    String getArtist();

    String getArtworkUrl();
}
