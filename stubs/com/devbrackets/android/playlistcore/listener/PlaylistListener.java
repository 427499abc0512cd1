/*
 * Stand-in for the playlistcore library (com.devbrackets.android.playlistcore), which no registry
 * serves: hears the item changes and playback states of a ListPlaylistManager. Returning true
 * marks the event handled, and the listeners after it are not told.
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.manager.IPlaylistItem;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

public interface PlaylistListener<I extends IPlaylistItem> {
    boolean onPlaylistItemChanged(I currentItem, boolean hasNext, boolean hasPrevious);

    boolean onPlaybackStateChanged(PlaylistServiceCore.PlaybackState playbackState);
}
