/*
 * Stand-in for the playlistcore library (com.devbrackets.android.playlistcore), which no registry
 * serves: hears a ListPlaylistManager's progress while it plays. Returning true marks the event
 * handled, and the listeners after it are not told.
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.event.MediaProgress;

public interface ProgressListener {
    boolean onProgressUpdated(MediaProgress mediaProgress);
}
