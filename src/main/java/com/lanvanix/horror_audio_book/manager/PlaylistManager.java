package com.lanvanix.horror_audio_book.manager;

import com.devbrackets.android.playlistcore.manager.IPlaylistItem;
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

/**
 * A playlist of any items; App declares one but never creates it.
 */
public class PlaylistManager extends ListPlaylistManager<IPlaylistItem> {
}
