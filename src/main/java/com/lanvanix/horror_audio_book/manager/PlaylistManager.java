package com.lanvanix.horror_audio_book.manager;

import com.devbrackets.android.playlistcore.manager.IPlaylistItem;
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

/**
 * A playlist of any items; App creates the one instance in onCreate.
 */
public class PlaylistManager extends ListPlaylistManager<IPlaylistItem> {
}
