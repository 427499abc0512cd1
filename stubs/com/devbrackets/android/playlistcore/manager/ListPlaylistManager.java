/*
 * Stand-in for the playlistcore library (com.devbrackets.android.playlistcore), which no registry
 * serves: plays a list of items one after another. Instead of the library's service and ExoMedia
 * player, it drives android.media.MediaPlayer itself on the main thread.
 */
package com.devbrackets.android.playlistcore.manager;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub is built with no arguments and needs no service; playlistcore's ListPlaylistManager is
 * instead constructed with the Application and the playback service class that it starts.
 */
public class ListPlaylistManager<I extends IPlaylistItem> {
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final List<PlaylistListener<I>> playlistListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            if (state == PlaybackState.PLAYING) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };
    private long id = -1;
    private List<I> items;
    private int currentPosition;
    private MediaPlayer player;
    private boolean prepared;
    private int bufferPercent;
    private boolean resumeAfterSeek;
    private PlaybackState state = PlaybackState.STOPPED;
    private PlaylistItemChange<I> itemChange;
    private MediaProgress progress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Sets the list and the current position without playing. */
    public void setParameters(List<I> items, int startIndex) {
        this.items = items;
        this.currentPosition = startIndex;
    }

    public I getCurrentItem() {
        return items != null && currentPosition >= 0 && currentPosition < items.size() ? items.get(currentPosition) : null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public PlaylistItemChange<I> getCurrentItemChange() {
        return itemChange;
    }

    public PlaybackState getCurrentPlaybackState() {
        return state;
    }

    public MediaProgress getCurrentProgress() {
        return progress;
    }

    /** Plays the current item from seekPosition (ms), or leaves it prepared and paused. */
    public void play(final long seekPosition, final boolean startPaused) {
        release();
        I item = getCurrentItem();
        if (item == null) {
            return;
        }
        progress = null;
        itemChange = new PlaylistItemChange<>(item, currentPosition < items.size() - 1, currentPosition > 0);
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            if (listener.onPlaylistItemChanged(item, itemChange.hasNext(), itemChange.hasPrevious())) {
                break;
            }
        }
        setState(PlaybackState.RETRIEVING);
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (seekPosition > 0) {
                    mp.seekTo((int) seekPosition);
                }
                if (startPaused) {
                    setState(PlaybackState.PAUSED);
                } else {
                    mp.start();
                    setState(PlaybackState.PLAYING);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (currentPosition < items.size() - 1) {
                    currentPosition++;
                    play(0, false);
                } else {
                    invokeStop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail();
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (state != PlaybackState.SEEKING) {
                    return;
                }
                if (resumeAfterSeek) {
                    mp.start();
                    setState(PlaybackState.PLAYING);
                } else {
                    setState(PlaybackState.PAUSED);
                }
            }
        });
        try {
            player.setDataSource(item.getMediaUrl());
        } catch (Exception e) {
            fail();
            return;
        }
        player.prepareAsync();
        setState(PlaybackState.PREPARING);
    }

    public void invokePausePlay() {
        if (!prepared) {
            return;
        }
        if (state == PlaybackState.PLAYING) {
            player.pause();
            setState(PlaybackState.PAUSED);
        } else if (state == PlaybackState.PAUSED) {
            player.start();
            setState(PlaybackState.PLAYING);
        }
    }

    public void invokeNext() {
        if (getCurrentItem() != null && currentPosition < items.size() - 1) {
            currentPosition++;
            play(0, false);
        }
    }

    public void invokePrevious() {
        if (getCurrentItem() != null && currentPosition > 0) {
            currentPosition--;
            play(0, false);
        }
    }

    public void invokeStop() {
        release();
        setState(PlaybackState.STOPPED);
    }

    /**
     * Only holds playback while the user picks a position, and reports no state; invokeSeekEnded
     * seeks, reports SEEKING, and on completion the former PLAYING or PAUSED.
     */
    public void invokeSeekStarted() {
        if (!prepared || state == PlaybackState.SEEKING) {
            return;
        }
        resumeAfterSeek = state == PlaybackState.PLAYING;
        if (resumeAfterSeek) {
            player.pause();
        }
    }

    public void invokeSeekEnded(long seekPosition) {
        if (prepared) {
            setState(PlaybackState.SEEKING);
            player.seekTo((int) seekPosition);
        }
    }

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.add(listener);
    }

    public void unRegisterPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.remove(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    private void fail() {
        release();
        setState(PlaybackState.ERROR);
    }

    private void release() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        bufferPercent = 0;
    }

    /** Tells the listeners; PLAYING reports progress every second, PAUSED once. */
    private void setState(PlaybackState newState) {
        state = newState;
        handler.removeCallbacks(progressTick);
        if (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
            handler.post(progressTick);
        }
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            if (listener.onPlaybackStateChanged(newState)) {
                break;
            }
        }
    }

    private void reportProgress() {
        if (!prepared) {
            return;
        }
        progress = new MediaProgress(player.getCurrentPosition(), player.getDuration(), bufferPercent);
        for (ProgressListener listener : new ArrayList<>(progressListeners)) {
            if (listener.onProgressUpdated(progress)) {
                break;
            }
        }
    }
}
