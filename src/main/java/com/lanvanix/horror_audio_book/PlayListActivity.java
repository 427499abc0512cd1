/*
 * Shows one audiobook's chapter list and description in a two-page material view pager, with a
 * mini player bar driven by the app-wide BookPlaylistManager. The activity registers itself as
 * playlist and progress listener in onResume and unregisters in onPause. On each resume it replays
 * the manager's current item, playback state and progress, so the bar matches playback that went
 * on while the screen was away. Item changes set the title, next/previous buttons and art, state
 * changes show or hide the bar and toggle its loading look, and progress events move the seek bar
 * unless the user is dragging it. Player buttons forward to the manager and raise shared click
 * counters in App that gate an interstitial ad, and the options menu toggles the book's favourite
 * flag in the Book table.
 */
package com.lanvanix.horror_audio_book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.fragment.ChapterListFragment;
import com.lanvanix.horror_audio_book.fragment.DescriptionFragment;
import com.lanvanix.horror_audio_book.interface3.MiniPlayerClickListener;
import com.lanvanix.horror_audio_book.manager.BookPlaylistManager;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

/**
 * Implements both playlist callbacks so the manager can call this activity directly, but only
 * between onResume and onPause.
 */
public class PlayListActivity extends AppCompatActivity implements PlaylistListener<ChapterModel>, ProgressListener {
    TextView playingSong;
    MaterialViewPager mViewPager;
    private BookPlaylistManager bookPlaylistManager;
    private RequestManager glide;
    /**
     * userInteracting is true only while SeekBarChanged holds the thumb; onProgressUpdated skips
     * the seek bar then, so the drag is not overwritten.
     */
    private boolean userInteracting, musicThreadFinished = false;
    /**
     * Raised on every item change and cleared by the first progress event with a positive
     * duration, so the seek bar max is set once per chapter.
     */
    private boolean shouldSetDuration;
    /**
     * Index that startPlayback moves the manager to.
     */
    private int selectedIndex = 0;
    static Context context;
    int i = 1;
    Button btnPlayer, btnStop;

    ImageButton playPauseButton;
    RelativeLayout relativeLayoutProgBar;
    LinearLayout linearLayoutPlayingSong;
    ImageView imageViewAlbumArt;

    Button btnNext, btnPrevious;
    LinearLayout linearLayoutPlayingSongClick;

    SeekBar musicSeekBar;
    TextView textBufferDuration, textDuration;
    /**
     * Stays null until setListener is called; onPlaylistItemChanged checks before using it.
     */
    private MiniPlayerClickListener listener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);

        mViewPager = (MaterialViewPager) findViewById(R.id.materialViewPager);

        Toolbar toolbar = mViewPager.getToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blank title so the toolbar shows no text; the logo view below carries the book title.
        this.setTitle("");

        // Null if the extra is absent; the same URL backs both header designs.
        final String imageUrl = getIntent().getStringExtra("bookImageUrl");
        int bookId = getIntent().getIntExtra("bookId", -1);

        MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));
        final AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner is shown only once an ad loads and removed from layout on failure, so no
        // empty space is kept for a failed request.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
        });
        // init must run first: hideMiniPlayerLayout and setListeners both use the views it looks
        // up, and setListeners would fail on null buttons.
        init();
        hideMiniPlayerLayout();
        setListeners();


        //set the pager with an adapter
        mViewPager.getViewPager().setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                // With a count of 2, position 0 maps to the chapter list and 1 to the description;
                // ChapterListFragment.getInstance() is the same accessor onPlaybackStateChanged
                // uses to reach the list adapter.
                switch (position % 2) {
                    case 0:
                        fragment = ChapterListFragment.getInstance();
                        break;
                    case 1:
                        fragment = DescriptionFragment.getInstance();
                        break;
                    default:
                        fragment = ChapterListFragment.getInstance();
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // This count also sets the offscreen page limit below.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title;
                switch (position % 2) {
                    case 0:
                        title = "CONTENT";
                        break;
                    case 1:
                        title = "DESCRIPTION";
                        break;
                    default:
                        title= "";
                        break;
                }
                return title;
            }
        });

        //set the listener for making the header changing
        mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                HeaderDesign headerDesign = null;
                // Page 0 uses dark blue and page 1 blue, both over the book image; any other page
                // would get null, which the two-page adapter never asks for.
                switch (page) {
                    case 0:
                        headerDesign = HeaderDesign.fromColorResAndUrl(
                                R.color.dark_blue,
                                imageUrl);
                        break;
                    case 1:
                        headerDesign = HeaderDesign.fromColorResAndUrl(
                                R.color.blue,
                                imageUrl);
                        break;
                }
                return headerDesign;
            }
        });

        // A limit equal to the page count (2) keeps both pages attached, so swiping does not make
        // the state adapter destroy and rebuild a fragment.
        mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());

        // Binds the tab strip so the titles from getPageTitle appear.
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
        final View logo = findViewById(R.id.logo_white);
        ((TextView) logo).setText(CustomDB.getBook(this).getTitle());
        if (logo != null)
            logo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewPager.notifyHeaderChanged();
                            Toast.makeText(getApplicationContext(), "Yes, the title is clickable",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in onCreate acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests an ad when any counter is strictly above its limit. The counters are reset only
     * after an ad has loaded and been shown, so a failed load leaves them high and the next
     * counted click tries again.
     */
    public void showInterstitialAds(){
        if(App.countDownloadClick>App.MAX_DOWNLOAD_CLICK || App.countEpisodeClick>App.MAX_EPISODE_CLICK || App.countPlayPuaseForWordClick>App.MAX_PLAY_PAUSE_CLICK) {
            final AdRequest adRequest = new AdRequest.Builder().build();
            // A new interstitial is built on each qualifying call; it loads asynchronously and
            // shows itself from onAdLoaded.
            final InterstitialAd interstitial = new InterstitialAd(PlayListActivity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        App.countDownloadClick = 0;
                        App.countEpisodeClick = 0;
                        App.countPlayPuaseForWordClick = 0;
                    }
                }

                @Override
                public void onAdFailedToLoad(int erroCode) {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Opened from both the album art and the playing-song row.
     */
    private void startAudioPlayerActivity(int index) {
        Intent intent = new Intent(PlayListActivity.this, AudioPlayerActivity2.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the manager does not call back into views while
        // this screen is paused.
        bookPlaylistManager.unRegisterPlaylistListener(this);
        bookPlaylistManager.unRegisterProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The field is first set here, not in onCreate; click handlers rely on onResume having run
        // before any tap.
        bookPlaylistManager = App.getBookPlaylistManager();
        bookPlaylistManager.registerPlaylistListener(this);
        bookPlaylistManager.registerProgressListener(this);
        // Catches the bar up with playback that happened while unregistered.
        updateCurrentPlaybackInformation();
    }

    @Override
    public boolean onPlaylistItemChanged(@Nullable final ChapterModel currentItem, boolean hasNext, boolean hasPrevious) {
        // Raised even for a null item, so the next positive duration resets the seek bar max.
        shouldSetDuration = true;

        if (currentItem != null && currentItem.getTitle() != null && playingSong != null) {
            playingSong.setText(currentItem.getTitle() + " - " + currentItem.getBookName());
            btnNext.setEnabled(hasNext);
            btnPrevious.setEnabled(hasPrevious);

            // Cached on disk for all sizes; a failed load shows the default album art.
            glide.load(currentItem.getArtworkUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.default_album_art)
                    .into(imageViewAlbumArt);

            if (listener != null) {
                // Passes the manager's position, not a value from the item.
                listener.changeCurrentSong(bookPlaylistManager.getCurrentPosition());
            }
        }

        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.PlaybackState playbackState) {
        // STOPPED hides the bar and refreshes the chapter list. RETRIEVING and PREPARING have no
        // break, so they fall through: RETRIEVING shows the bar, PREPARING shows it and refreshes
        // the list, and both reach SEEKING's restartLoading. PLAYING and PAUSED end loading and
        // pick the play/pause icon.
        switch (playbackState) {
            case STOPPED:
                hideMiniPlayerLayout();
                if (ChapterListFragment.getInstance().chapterListAdapter != null) {
                    ChapterListFragment.getInstance().chapterListAdapter.notifyDataSetChanged();
                }
                break;
            case RETRIEVING:
                showMiniPlayerLayout();
            case PREPARING:
                showMiniPlayerLayout();
                if (ChapterListFragment.getInstance().chapterListAdapter != null) {
                    ChapterListFragment.getInstance().chapterListAdapter.notifyDataSetChanged();
                }
            case SEEKING:
                restartLoading();
                break;
            case PLAYING:
                doneLoading(true);
                break;
            case PAUSED:
                doneLoading(false);
                break;
            case ERROR:
                // The failed chapter's title is read from the manager, not from the state value.
                final ChapterModel currentItem = bookPlaylistManager.getCurrentItem();
                playingSong.setText("(Server error) " + currentItem.getTitle());
                Toast.makeText(this, "Server, Please try again after some time.", Toast.LENGTH_LONG).show();
                break;
        }

        return true;
    }

    @Override
    public boolean onProgressUpdated(@NonNull MediaProgress mediaProgress) {
        // While duration is still 0 nothing is set; the first event reporting, for example, 185000
        // ms sets the max to 185000 and the total time text.
        if (shouldSetDuration && mediaProgress.getDuration() > 0) {
            shouldSetDuration = false;
            setDuration(mediaProgress.getDuration());
        }

        if (!userInteracting) {
            // Multiplies the duration by the buffer value so the secondary bar uses the same
            // millisecond scale as the max.
            musicSeekBar.setSecondaryProgress((int) (mediaProgress.getDuration() * mediaProgress.getBufferPercentFloat()));
            // Millisecond values are cast to int, matching the int max set in setDuration.
            musicSeekBar.setProgress((int) mediaProgress.getPosition());
            // This text view shows the elapsed position.
            textBufferDuration.setText(TimeFormatUtil.formatMs(mediaProgress.getPosition()));
        }
        return true;
    }

    private void setListeners() {
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous and next share countEpisodeClick toward the ad limit.
                bookPlaylistManager.invokePrevious();
                App.countEpisodeClick++;
                showInterstitialAds();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play/pause taps count separately toward their own ad limit.
                bookPlaylistManager.invokePausePlay();
                App.countPlayPuaseForWordClick++;
                showInterstitialAds();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookPlaylistManager.invokeNext();
                App.countEpisodeClick++;
                showInterstitialAds();
            }
        });

        imageViewAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startAudioPlayerActivity(bookPlaylistManager.getCurrentPosition());
            }
        });

        // Hides the bar at once, before the manager reports STOPPED.
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMiniPlayerLayout();
                bookPlaylistManager.invokeStop();
            }
        });

        linearLayoutPlayingSongClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAudioPlayerActivity(bookPlaylistManager.getCurrentPosition());
            }
        });
    }

    private void init() {
        // The application context keeps Glide requests independent of this activity's lifecycle.
        glide = Glide.with(getApplicationContext());
        playingSong = (TextView) findViewById(R.id.textNowPlaying);
        // Selection lets a marquee TextView scroll long titles.
        playingSong.setSelected(true);

        playPauseButton = (ImageButton) findViewById(R.id.btnPlay);
        linearLayoutPlayingSong = (LinearLayout) findViewById(R.id.linearLayoutPlayingSong);
        linearLayoutPlayingSongClick = (LinearLayout) findViewById(R.id.linearPlayingSongClick);
        musicSeekBar = (SeekBar) findViewById(R.id.progressBar);
        musicSeekBar.setOnSeekBarChangeListener(new SeekBarChanged());
        btnStop = (Button) findViewById(R.id.btnStop);
        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        textDuration = (TextView) findViewById(R.id.textDuration);
        imageViewAlbumArt = (ImageView) findViewById(R.id.imageViewAlbumArt);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        relativeLayoutProgBar = (RelativeLayout) findViewById(R.id.relativeLayoutProgBar);
    }

    private void updateCurrentPlaybackInformation() {
        // Null when the manager has no current item event yet.
        PlaylistItemChange<ChapterModel> itemChangedEvent = bookPlaylistManager.getCurrentItemChange();
        if (itemChangedEvent != null) {
            onPlaylistItemChanged(itemChangedEvent.getCurrentItem(), itemChangedEvent.hasNext(), itemChangedEvent.hasPrevious());
        }

        PlaylistServiceCore.PlaybackState currentPlaybackState = bookPlaylistManager.getCurrentPlaybackState();
        // Any state other than STOPPED is replayed through the callback and the bar is forced
        // visible.
        if (currentPlaybackState != PlaylistServiceCore.PlaybackState.STOPPED) {
            onPlaybackStateChanged(currentPlaybackState);
            showMiniPlayerLayout();
        } else {
            hideMiniPlayerLayout();
        }

        // Applies the last known progress so the seek bar is set before the next progress event.
        MediaProgress progressEvent = bookPlaylistManager.getCurrentProgress();
        if (progressEvent != null) {
            onProgressUpdated(progressEvent);
        }
    }

    /**
     * Shows the progress layout if hidden and makes the seek bar indeterminate.
     */
    public void showProgressDialog() {

        if (relativeLayoutProgBar != null && relativeLayoutProgBar.getVisibility() != View.VISIBLE) {
            relativeLayoutProgBar.setVisibility(View.VISIBLE);
        }
        musicSeekBar.setIndeterminate(true);
    }

    /**
     * Acts on the views found by init(); the null check covers a call made before init().
     */
    public void hideMiniPlayerLayout() {
        if (linearLayoutPlayingSong != null && linearLayoutPlayingSong.getVisibility() == View.VISIBLE) {
            linearLayoutPlayingSong.setVisibility(View.GONE);
        }
    }

    public void showMiniPlayerLayout() {
        if (linearLayoutPlayingSong != null && linearLayoutPlayingSong.getVisibility() != View.VISIBLE) {
            linearLayoutPlayingSong.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by PLAYING (pause icon) and PAUSED (play icon).
     */
    private void doneLoading(boolean playing) {
        loadCompleted();
        updatePlayPauseImage(playing);
    }

    private void updatePlayPauseImage(boolean isPlaying) {
        int resId = isPlaying ? R.drawable.ic_action_pause : R.drawable.ic_action_play;
        playPauseButton.setImageResource(resId);
    }

    /**
     * Re-enables play/pause and gives the seek bar back its real position display.
     */
    public void loadCompleted() {
        playPauseButton.setEnabled(true);
        musicSeekBar.setIndeterminate(false);
    }

    /**
     * Disables play/pause while retrieving, preparing or seeking; doneLoading re-enables it.
     */
    public void restartLoading() {
        playPauseButton.setEnabled(false);
        musicSeekBar.setIndeterminate(true);
    }

    private void setDuration(long duration) {
        // The max is in milliseconds, the same unit as the progress positions.
        musicSeekBar.setMax((int) duration);
        textDuration.setText(TimeFormatUtil.formatMs(duration));
    }

    /**
     * Starts selectedIndex from position 0 when forced or when the manager is elsewhere. With
     * current 2 and selected 0 it switches and plays; with current 0 and replaceCurrent false it
     * does nothing.
     */
    private void startPlayback(boolean replaceCurrent) {
        if (replaceCurrent || bookPlaylistManager.getCurrentPosition() != selectedIndex) {
            bookPlaylistManager.setCurrentPosition(selectedIndex);
            bookPlaylistManager.play(0, false);
        }
    }

    /**
     * Drag order: start sets userInteracting, records the current progress and tells the manager a
     * seek began; user moves update the pending position and elapsed text; stop clears the flag
     * and sends the position. Dragging from 30000 to 90000 ends with invokeSeekEnded(90000).
     */
    private class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        /**
         * -1 between drags; a drag start always overwrites it before use.
         */
        private int seekPosition = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                seekPosition = progress;
                textBufferDuration.setText(TimeFormatUtil.formatMs(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userInteracting = true;
            seekPosition = seekBar.getProgress();
            bookPlaylistManager.invokeSeekStarted();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userInteracting = false;
            bookPlaylistManager.invokeSeekEnded(seekPosition);
            seekPosition = -1;
        }
    }

    /**
     * The stored listener gets the current position on each playlist item change.
     */
    public void setListener(MiniPlayerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_playlist, menu);

        // The favourite button lives in the show_secure item's action view.
        MenuItem favouriteMenuItem = menu.findItem(R.id.show_secure);
        View actionView = favouriteMenuItem.getActionView();

        final ImageButton favouriteButton = (ImageButton)actionView.findViewById(R.id.favouriteButton);

        // 0 shows the outline icon; any other value shows the filled one.
        final int isfavouriteMenu = App.getsqliteDB().getIsFavouriteBook(CustomDB.getBook(this).getBookId());
        if(isfavouriteMenu == 0){
            favouriteButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }else{
            favouriteButton.setImageResource(R.drawable.ic_favorite_white_24dp);
        }
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int isfavourite = 0;
                // Re-read at click time instead of using isfavouriteMenu, so repeated taps keep
                // toggling: 1 becomes 0, any other value becomes 1.
                int i = App.getsqliteDB().getIsFavouriteBook(CustomDB.getBook(PlayListActivity.this).getBookId());
                if(i == 1) {
                    isfavourite = 0;
                    favouriteButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                }else{
                    isfavourite = 1;
                    favouriteButton.setImageResource(R.drawable.ic_favorite_white_24dp);
                }
                // Writes the new flag to the Book row for the stored book's id.
                App.getsqliteDB().executeQuery("update Book set favourite = " + isfavourite + " where bookId = " + CustomDB.getBook(PlayListActivity.this).getBookId());
            }
        });
        // Returning true makes the menu display.
        return true;
    }
}
