/*
 * Callback that receives a list position for changing the current song to it.
 */
package com.lanvanix.horror_audio_book.interface3;

public interface MiniPlayerClickListener {
    void changeCurrentSong(int position);
}
