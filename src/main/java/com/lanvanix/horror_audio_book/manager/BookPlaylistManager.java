package com.lanvanix.horror_audio_book.manager;

import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;
import com.lanvanix.horror_audio_book.model.ChapterModel;

/**
 * Plays a book's chapters; App holds the one instance, and its id is the playing book's id.
 */
public class BookPlaylistManager extends ListPlaylistManager<ChapterModel> {
}
