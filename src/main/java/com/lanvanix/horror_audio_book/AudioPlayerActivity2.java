/*
 * Drives a full-screen player for book chapters that listens to a shared playlist manager and
 * mirrors its state on screen. The manager comes from App. The activity registers as playlist and
 * progress listener in onResume and removes itself in onPause. On each resume it replays the
 * manager's current item, state and progress, so updates sent while it was paused are not lost.
 * Item changes set titles, artwork and a blurred background; state changes toggle a loading
 * overlay and the play/pause morph; progress drives a circular seek bar and five animated digit
 * views. Button presses go to the manager and bump shared click counters in App that decide when
 * an interstitial ad is requested.
 */
package com.lanvanix.horror_audio_book;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.manager.BookPlaylistManager;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.timely.TimelyView;
import com.lanvanix.horror_audio_book.util.UtilFunctions;
import com.lanvanix.horror_audio_book.widgets.CircleImageView;
import com.lanvanix.horror_audio_book.widgets.CircularSeekBar;
import com.lanvanix.horror_audio_book.widgets.PlayPauseDrawable;

import java.security.InvalidParameterException;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class AudioPlayerActivity2 extends Activity
        implements PlaylistListener<ChapterModel>, ProgressListener {

    Context context;

    RelativeLayout relativeLayoutProgBar;
    ImageView albumImageView;
    CircleImageView albumArtImageView;
    FloatingActionButton playPauseFloating;
    MaterialIconView nextButton, prevButton, forwardButton, backwardButton;
    CircularSeekBar mCircularProgress;
    public PlayPauseDrawable playPauseDrawable;
    TextView songtitle, songartist, hourColon;
    TimelyView timelyView11, timelyView12, timelyView13, timelyView14, timelyView15;
    /**
     * Last digit shown in each of the five digit views, left to right; tv11 to tv15 use it as the
     * animation start and then store the new digit, so the very first update animates from 0.
     */
    int[] timeArr = {0, 0, 0, 0, 0};
    private RequestManager glide;
    /**
     * Set on every item change and cleared by the first progress event with a positive duration,
     * so the seek bar's max is set once per chapter.
     */
    private boolean shouldSetDuration;
    /**
     * True while the user drags the seek bar; progress events then leave the bar and the time
     * digits alone so they don't jump under the finger.
     */
    private boolean userInteracting;
    private AdView mAdView;
    int i = 1;

    /**
     * Assigned in onResume rather than onCreate; the click handlers and onPause rely on it having
     * been set by then.
     */
    private BookPlaylistManager bookPlaylistManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_timber4);
        context = this;
        init();

    }

    private void init() {
        getViews();
        setListeners();

        glide = Glide.with(getApplicationContext());
    }


    /**
     * Divides the millisecond position into whole seconds (65999 becomes 65), formats it, and maps
     * the digit characters onto the digit views by string length. A 4-character string such as
     * "3:07" uses indexes 0, 2 and 3 and hides both hour views. Five characters such as "12:07"
     * use 0, 1, 3 and 4. Anything longer, such as "1:02:07", uses 0, 2, 3, 5 and 6 and shows the
     * hour colon. Subtracting 48 turns an ASCII digit into its value ('7' is 55, giving 7).
     */
    private void updateTimeOFMusicDurationTextView(int curTime) {
        if (timelyView11 != null) {
            String time = UtilFunctions.makeShortTimeString(this, curTime / 1000);
            if (time.length() < 5) {
                timelyView11.setVisibility(View.GONE);
                timelyView12.setVisibility(View.GONE);
                hourColon.setVisibility(View.GONE);
                tv13(time.charAt(0) - 48);
                tv14(time.charAt(2) - 48);
                tv15(time.charAt(3) - 48);
            } else if (time.length() == 5) {
                timelyView12.setVisibility(View.VISIBLE);
                hourColon.setVisibility(View.GONE);
                timelyView11.setVisibility(View.GONE);
                tv12(time.charAt(0) - 48);
                tv13(time.charAt(1) - 48);
                tv14(time.charAt(3) - 48);
                tv15(time.charAt(4) - 48);
            } else {
                timelyView11.setVisibility(View.VISIBLE);
                timelyView12.setVisibility(View.VISIBLE);
                hourColon.setVisibility(View.VISIBLE);
                tv11(time.charAt(0) - 48);
                tv12(time.charAt(2) - 48);
                tv13(time.charAt(3) - 48);
                tv14(time.charAt(5) - 48);
                tv15(time.charAt(6) - 48);
            }

        }
    }

    /**
     * Wires the seek bar and buttons to the playlist manager; every handler dereferences
     * bookPlaylistManager, which is only assigned in onResume.
     */
    private void setListeners() {

        if (mCircularProgress != null) {
            mCircularProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                // Position chosen during the current drag; -1 between drags.
                private int seekPosition = -1;

                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only user drags refresh the digits here, because onProgressUpdated already
                    // refreshes them when it sets progress itself.
                    if (fromUser) {
                        seekPosition = progress;
                        updateTimeOFMusicDurationTextView(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                    // Raising the flag first stops incoming progress events from moving the bar
                    // mid-drag.
                    userInteracting = true;
                    seekPosition = seekBar.getProgress();
                    bookPlaylistManager.invokeSeekStarted();
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                    userInteracting = false;

                    // The seek is sent once, on release, with the last position reported while
                    // dragging, and the stored position is reset for the next drag.
                    bookPlaylistManager.invokeSeekEnded(seekPosition);
                    seekPosition = -1;
                }
            });
        }


        if (playPauseFloating != null)
            playPauseFloating.setOnClickListener(mFLoatingButtonListener);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookPlaylistManager.invokeNext();
                    // Shared counter in App; once it passes App.MAX_EPISODE_CLICK,
                    // showInterstitialAds requests an ad.
                    App.countEpisodeClick++;
                    showInterstitialAds();
                }
            });
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookPlaylistManager.invokePrevious();
                    App.countEpisodeClick++;
                    showInterstitialAds();
                }
            });
        }

        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same start/end seek pair as a drag. Once setDuration has run, the
                    // bar's progress is in milliseconds, so +5000 is five seconds ahead; for
                    // example, 62000 seeks to 67000.
                    bookPlaylistManager.invokeSeekStarted();
                    final Toast toast = Toast.makeText(AudioPlayerActivity2.this, "5 sec forwarded", Toast.LENGTH_SHORT);
                    toast.show();


                    // The Handler is bound to the main thread's looper and cancels the toast after
                    // 300 ms, so it only flashes instead of lasting the short toast duration.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 300);
                    bookPlaylistManager.invokeSeekEnded(mCircularProgress.getProgress() + 5000);
                    App.countPlayPuaseForWordClick++;
                    showInterstitialAds();
                }
            });
        }
        if (backwardButton != null) {
            backwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookPlaylistManager.invokeSeekStarted();
                    final Toast toast = Toast.makeText(AudioPlayerActivity2.this, "5 sec backward", Toast.LENGTH_SHORT);
                    toast.show();


                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 300);

                    // Mirror of the forward button, 5000 ms back: 62000 seeks to 57000.
                    bookPlaylistManager.invokeSeekEnded(mCircularProgress.getProgress() - 5000);
                    App.countPlayPuaseForWordClick++;
                    showInterstitialAds();
                }
            });
        }


    }


    /**
     * The play/pause button and the seek bar are used here without null checks, so the layout must
     * contain them; the banner ad is also requested here.
     */
    private void getViews() {

        relativeLayoutProgBar = (RelativeLayout) findViewById(R.id.relativeLayoutProgBar);

        albumImageView = (ImageView) findViewById(R.id.album_art_blurred);
        albumArtImageView = (CircleImageView) findViewById(R.id.album_art);

        nextButton = (MaterialIconView) findViewById(R.id.next);
        prevButton = (MaterialIconView) findViewById(R.id.previous);

        forwardButton = (MaterialIconView) findViewById(R.id.forward5s);
        backwardButton = (MaterialIconView) findViewById(R.id.back5s);

        playPauseFloating = (FloatingActionButton) findViewById(R.id.playpausefloating);
        playPauseDrawable = new PlayPauseDrawable();
        playPauseFloating.setImageDrawable(playPauseDrawable);

        mCircularProgress = (CircularSeekBar) findViewById(R.id.song_progress_circular);
        // Placeholder range until the first progress event with a known duration calls
        // setDuration.
        mCircularProgress.setMax(100);

        timelyView11 = (TimelyView) findViewById(R.id.timelyView11);
        timelyView12 = (TimelyView) findViewById(R.id.timelyView12);
        timelyView13 = (TimelyView) findViewById(R.id.timelyView13);
        timelyView14 = (TimelyView) findViewById(R.id.timelyView14);
        timelyView15 = (TimelyView) findViewById(R.id.timelyView15);

        hourColon = (TextView) findViewById(R.id.hour_colon);

        songtitle = (TextView) findViewById(R.id.song_title);
        songartist = (TextView) findViewById(R.id.song_artist);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Only asks the manager to toggle; the icon changes later, when the resulting PLAYING or
     * PAUSED state arrives in onPlaybackStateChanged.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            bookPlaylistManager.invokePausePlay();
        }
    };


    /**
     * Shows the loading overlay and disables play/pause, so no toggle is sent while the service is
     * seeking, retrieving or preparing; the checks skip views already in the target state.
     */
    public void showProgressDialog() {
        if (playPauseFloating != null && playPauseFloating.isEnabled()) {
            playPauseFloating.setEnabled(false);
        }

        if (relativeLayoutProgBar != null && relativeLayoutProgBar.getVisibility() != View.VISIBLE) {
            relativeLayoutProgBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reverse of showProgressDialog, reached when playback becomes PLAYING or PAUSED.
     */
    public void dismissProgressDialog() {

        if (playPauseFloating != null && !playPauseFloating.isEnabled()) {
            playPauseFloating.setEnabled(true);
        }

        if (relativeLayoutProgBar != null && relativeLayoutProgBar.getVisibility() == View.VISIBLE) {
            relativeLayoutProgBar.setVisibility(View.GONE);
        }
    }

    public void tv11(int digit) {
        changeDigit(timelyView11, timeArr[0], digit);
        timeArr[0] = digit;
    }

    public void tv12(int digit) {
        changeDigit(timelyView12, timeArr[1], digit);
        timeArr[1] = digit;
    }

    public void tv13(int digit) {
        changeDigit(timelyView13, timeArr[2], digit);
        timeArr[2] = digit;
    }

    public void tv14(int digit) {
        changeDigit(timelyView14, timeArr[3], digit);
        timeArr[3] = digit;
    }

    public void tv15(int digit) {
        changeDigit(timelyView15, timeArr[4], digit);
        timeArr[4] = digit;
    }

    /**
     * Animates one digit view from its previous digit to the new one over 400 ms; an
     * InvalidParameterException from the view is caught and its stack trace printed, so a rejected
     * digit doesn't abort the time update.
     */
    public void changeDigit(TimelyView tv, int start, int end) {

        try {
            ObjectAnimator anim = tv.animate(start, end);
            anim.setDuration(400);
            anim.start();
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        }
    }

    public void changeDigit(TimelyView tv, int end) {

        ObjectAnimator anim = tv.animate(end);
        anim.setDuration(400);
        anim.start();
    }

    /**
     * Requests an interstitial only when at least one of the three App counters has passed its
     * limit. The ad is shown as soon as it loads, and only then are all three counters reset. If
     * loading fails, the counters stay above the limit and the next counted click requests again.
     */
    public void showInterstitialAds() {
        if (App.countDownloadClick > App.MAX_DOWNLOAD_CLICK || App.countEpisodeClick > App.MAX_EPISODE_CLICK || App.countPlayPuaseForWordClick > App.MAX_PLAY_PAUSE_CLICK) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int e) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        App.countDownloadClick = 0;
                        App.countEpisodeClick = 0;
                        App.countPlayPuaseForWordClick = 0;
                    }
                }
            });
            interstitial.loadAd(adRequest);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the manager keeps no listener for an
        // activity that is not in the foreground.
        bookPlaylistManager.unRegisterPlaylistListener(this);
        bookPlaylistManager.unRegisterProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetched again on every resume, registered, and then the current state is replayed, since
        // updates sent while paused were not received.
        bookPlaylistManager = App.getBookPlaylistManager();
        bookPlaylistManager.registerPlaylistListener(this);
        bookPlaylistManager.registerProgressListener(this);

        updateCurrentPlaybackInformation();
    }


    @Override
    public boolean onPlaylistItemChanged(ChapterModel currentItem, boolean hasNext, boolean hasPrevious) {
        // Makes the next progress event with a positive duration reset the seek bar's max for the
        // new chapter.
        shouldSetDuration = true;

        // Next and previous are enabled only when the playlist has an item on that side.
        nextButton.setEnabled(hasNext);
        prevButton.setEnabled(hasPrevious);


        String songName = currentItem.getTitle();
        String artist = currentItem.getArtist();

        // Text is only replaced when the title changes, so replays on resume for the same chapter
        // leave it untouched.
        if (!songName.equals(songtitle.getText().toString())) {
            if (songtitle != null){
                songtitle.setText(songName);
            }

            if (songartist != null){
                songartist.setText(artist);
            }

        }


        // Round artwork, falling back to the default album art if the load fails.
        glide.load(currentItem.getArtworkUrl())
                .error(R.drawable.default_album_art)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(albumArtImageView);

        // A second request for the same URL as a bitmap, blurred with radius 6 and shown as the
        // background behind the round artwork.
        Glide.with(this)
                .load(currentItem.getArtworkUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                              Bitmap blurredBitmap = UtilFunctions.blurRenderScript(AudioPlayerActivity2.this, bitmap, 6);
                              albumImageView.setImageBitmap(blurredBitmap);
                          }
                      }
                );

        return true;


    }


    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.PlaybackState playbackState) {
        // STOPPED closes the player; PLAYING and PAUSED end the loading state and morph the button
        // to match; SEEKING, RETRIEVING and PREPARING show the loading overlay; any other state
        // changes nothing.
        switch (playbackState) {
            case STOPPED:
                finish();
                break;
            case PLAYING:
                doneLoading(true);
                //Update the playback button
                break;
            case PAUSED:
                //update the playback button
                doneLoading(false);
                break;
            case SEEKING:
            case RETRIEVING: //Fall through
            case PREPARING: //Fall through
                restartLoading();
                break;
            default:
                //Do nothing
                break;
        }
        return true;
    }

    @Override
    public boolean onProgressUpdated(@NonNull MediaProgress progress) {
        // A zero duration leaves the flag set, so a later event can still apply the real length.
        if (shouldSetDuration && progress.getDuration() > 0) {
            shouldSetDuration = false;
            setDuration(progress.getDuration());
        }


        if (!userInteracting) {


            // The long millisecond position is cast to int to match the bar's range from
            // setDuration.
            mCircularProgress.setProgress((int) progress.getPosition());
            updateTimeOFMusicDurationTextView((int) progress.getPosition());
        }
        return true;
    }


    /**
     * Replays the manager's current item, state and progress through the listener methods, so the
     * screen matches playback right after resume.
     */
    private void updateCurrentPlaybackInformation() {
        PlaylistItemChange<ChapterModel> itemChangedEvent = bookPlaylistManager.getCurrentItemChange();
        if (itemChangedEvent != null) {
            onPlaylistItemChanged(itemChangedEvent.getCurrentItem(), itemChangedEvent.hasNext(), itemChangedEvent.hasPrevious());
        }

        PlaylistServiceCore.PlaybackState currentPlaybackState = bookPlaylistManager.getCurrentPlaybackState();
        // STOPPED is skipped because onPlaybackStateChanged would call finish, which would close
        // the player as soon as it opens while nothing is playing.
        if (currentPlaybackState != PlaylistServiceCore.PlaybackState.STOPPED) {
            onPlaybackStateChanged(currentPlaybackState);
        }

        MediaProgress progressEvent = bookPlaylistManager.getCurrentProgress();
        if (progressEvent != null) {
            onProgressUpdated(progressEvent);
        }
    }

    private void doneLoading(boolean isPlaying) {
        loadCompleted();
        updatePlayPauseImage(isPlaying);
    }

    private void updatePlayPauseImage(boolean isPlaying) {

        if (!isPlaying) {
            playPauseDrawable.transformToPlay(true);
        } else {
            playPauseDrawable.transformToPause(true);
        }
    }

    public void loadCompleted() {
        dismissProgressDialog();
    }

    public void restartLoading() {
        showProgressDialog();
    }

    /**
     * The bar's range becomes the chapter length in milliseconds; a 30-minute chapter gives a max
     * of 1800000.
     */
    private void setDuration(long duration) {
        mCircularProgress.setMax((int) duration);
    }

}
