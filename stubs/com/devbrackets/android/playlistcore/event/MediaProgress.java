/*
 * Stand-in for the playlistcore library (com.devbrackets.android.playlistcore), which no registry
 * serves: one progress report of the playing item.
 */
package com.devbrackets.android.playlistcore.event;

public class MediaProgress {
    private final long position;
    private final long duration;
    private final int bufferPercent;

    public MediaProgress(long position, long duration, int bufferPercent) {
        this.position = position;
        this.duration = duration;
        this.bufferPercent = bufferPercent;
    }

    /** Position in milliseconds. */
    public long getPosition() {
        return position;
    }

    /** Duration in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** Buffered part of the item, 0 to 1. */
    public float getBufferPercentFloat() {
        return bufferPercent / 100f;
    }
}
