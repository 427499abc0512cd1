/*
 * Stand-in for the playlistcore library (com.devbrackets.android.playlistcore), which no registry
 * serves: the item that became current, and whether the list has items after and before it.
 */
package com.devbrackets.android.playlistcore.event;

import com.devbrackets.android.playlistcore.manager.IPlaylistItem;

public class PlaylistItemChange<I extends IPlaylistItem> {
    private final I currentItem;
    private final boolean hasNext;
    private final boolean hasPrevious;

    public PlaylistItemChange(I currentItem, boolean hasNext, boolean hasPrevious) {
        this.currentItem = currentItem;
        this.hasNext = hasNext;
        this.hasPrevious = hasPrevious;
    }

    public I getCurrentItem() {
        return currentItem;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }
}
