/*
 * Runs the music player screen: a six-page swipeable pager of fragments sits above a sliding-up
 * panel that holds the playback controls, a 432hz/440hz toggle, a lyrics overlay, and share and
 * rate buttons. Playing a song goes through playSong, which fixes the pitch mode with
 * inTheSunBypassFix and decodes the song's packed asset into a temporary mp3 through LogUtils.
 * playAfterStop then builds an AudioPlayer432 with a pitch shift of 0 or Constants.pitch432hz and
 * runs it on its own thread. Playback state lives in static fields (player432 and many Constants
 * fields), so it outlives any one instance of the activity. onResume must look up the views before
 * it attaches listeners to them. Player callbacks drive the seek bar and move on to the next song
 * when a track ends.
 */
package com.pelvinix.inthesun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilatra.soundtouchandroid.OnProgressChangedListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fragments.AboutFragment;
import fragments.CreditsFragment;
import fragments.FeedFragment;
import fragments.MainFragment;
import fragments.SongListFragment;
import fragments.SongLyricsFragment;

import helpers.AudioPlayer432;
import helpers.AudioPlayer432Runnable;
import helpers.CallHelper;
import helpers.LogUtils;
import helpers.MusicManagerHelper;
import helpers.ShareHelper;
import helpers.ZenTextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import objects.AnalyticsHelper;
import objects.Constants;
import objects.TimeUtilities;

import viewHelpers.CircularViewPagerHandler;
import viewHelpers.ForegroundService;
import viewHelpers.IntroLayout;
import viewHelpers.ScalingImageView;

/**
 * Acts as the player's progress and track-end listener and as the seek bar's listener, so
 * callbacks from both arrive in the same instance.
 */
public class Main extends FragmentActivity implements OnProgressChangedListener,
        OnSeekBarChangeListener {
    /**
     * Static so a recreated activity still reaches the running player; it is null until the first
     * song plays, and playAfterStop replaces it on every song change.
     */
    public static AudioPlayer432 player432;
    /**
     * Built once in onCreate while null, so the same helper is reused across activity recreations.
     */
    public static AnalyticsHelper mAnalytics;

    public ImageView closeLyrics;
    private ScalingImageView fullImageAbout;
    public ScrollView lyricsScrollView;
    public ZenTextView lyricsView;
    public RelativeLayout lyrics_main_container;
    /**
     * Only share() assigns this, and onActivityResult reads it back for request code 12345.
     */
    public ShareHelper shareHelper;
    public SeekBar songProgressBar;
    private String TAG = "MainActivity";
    /**
     * The number of pages in the pager.
     */
    private static final int NUM_PAGES = 6;
    private ZenTextView bypass;
    private ImageButton share,
            rate;
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next pages.
     */
    private ViewPager mPager;
    private LinearLayout footer;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private IntroLayout introLayout;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;
    private ZenTextView songLabel, songCurrentDurationLabel, songTotalDurationLabel;

    /**
     * The adapter fills these fields through getItem or instantiateItem; playback code checks
     * mainFragment for null and page 0 before driving its GIF animation.
     */
    private MainFragment mainFragment;
    private SongListFragment songListFragment;
    private AboutFragment aboutFragment;
    private CreditsFragment creditsFragment;
    private FeedFragment feedFragment;
    private SongLyricsFragment songLyricsFragment;
    private CallHelper callHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The English locale is forced before setContentView, so the inflated layout resolves its
        // strings from the English resources.
        setEnglishLang();
        setContentView(R.layout.main);

        if (mAnalytics == null) {
            mAnalytics = new AnalyticsHelper(this.getString(R.string.app_name), this, this
                    .getString(R.string.app_analytics_global_id), this
                    .getString(R.string.app_analytics_id));
        }

        introLayout = (IntroLayout) findViewById(R.id.intro_layout);
        introLayout.decideShowIntro();

        // Pauses playback while a call rings or is active
        callHelper = new CallHelper(this);
        // Started here and stopped in onDestroy, so it lasts as long as the activity.
        callHelper.start();
    }

    /**
     * Setup the views and the OnClicks
     */
    @Override
    protected void onResume() {

        super.onResume();
        // setViews has to run before initOnClicks, because initOnClicks attaches listeners to the
        // fields that setViews looks up; in the other order the first resume would hit null views.
        // The null guards in setViews let later resumes reuse the views already found.
        setViews();
        initOnClicks();

    }

    /**
     * Plays the song whose icon was clicked, or toggles it if it is the current one.
     */
    public void onClick(View v) {

        // Finds the list position of the song whose icon view was clicked; if no icon matches,
        // looperIndex stays 0 and the first entry is used.
        int looperIndex = 0;
        for (int i = 0; i < Constants.songList.size(); i++) {
            if (Constants.songList.get(i).getIcon().equals(v)) {
                looperIndex = i;
                break;
            }
        }
        // The current song is checked against the entry's getIndex value, while playSong is given
        // the list position found above.
        if (Constants.currentSongIndex == Constants.songList.get(looperIndex).getIndex()) {
            playPauseToggle();
        } else {
            playSong(looperIndex);
        }

    }

    public void onClickFromSongList(int realIndex) {

        // realIndex is compared directly with currentSongIndex; the song-list analytics event
        // fires only when a different song starts, not on a play/pause toggle.
        Log.i(TAG, "Song List Real Index - " + realIndex);
        Log.i(TAG, "Play from Song List - " + realIndex);
        Log.i(TAG, "Play from Song List (OLD index) - " + Constants.currentSongIndex);
        if (Constants.currentSongIndex == realIndex) {
            playPauseToggle();
        } else {
            playSong(realIndex);
            mAnalytics.songFromListEvent();
        }

    }

    /**
     * The clicked view's tag holds the name of a drawable, which is loaded full size into the
     * overlay; a tap while the overlay is showing hides it instead, so one handler toggles it.
     */
    public void onClickImageFullSize(View v) {

        if (fullImageAbout == null) {
            fullImageAbout = (ScalingImageView) findViewById(R.id.fullImageAbout);
        }
        String id_name = v.getTag().toString();
        Log.d(TAG, "Image Pressed - " + id_name);
        if (fullImageAbout.getVisibility() == View.VISIBLE) {
            fullImageAbout.setVisibility(View.GONE);
        } else {
            // getIdentifier returns 0 when no drawable matches the tag; the Glide load then fails
            // and onException hides the overlay again.
            int resourceID = getResources()
                    .getIdentifier(id_name, "drawable", getPackageName());

            // Both listener methods return false, so Glide still delivers the result or the
            // failure to the target itself.
            Glide.with(this).load(resourceID).asBitmap().listener(new RequestListener<Integer, Bitmap>() {
                @Override
                public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                    fullImageAbout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    fullImageAbout.setImageBitmap(resource);
                    return false;
                }
            }).into(fullImageAbout);

            // The overlay becomes visible at once, before the image has loaded; a failed load
            // hides it again through onException.
            fullImageAbout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Look up the views and set the panel listener.
     */
    private void setViews() {
        if (share == null) {
            share = (ImageButton) findViewById(R.id.share);
        }
        if (rate == null) {
            rate = (ImageButton) findViewById(R.id.rate);
        }
        if (mSlidingUpPanelLayout == null) {
            mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        }
        // The slide listener is set again on every resume; only collapse and expand change
        // anything, and each swaps the arrow icon on the control button.
        mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {

                Constants.controlButton.setImageResource(R.drawable.indicators_up);
            }

            @Override
            public void onPanelExpanded(View panel) {

                Constants.controlButton.setImageResource(R.drawable.indicators_down);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
        // The pager, its page-change handler and its adapter are set up once per activity
        // instance; the offscreen limit equals the page count, so every page stays alive.
        if (mPager == null) {
            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setOnPageChangeListener(new CircularViewPagerHandler(mPager));
            // update this value if new pages are added!
            mPager.setOffscreenPageLimit(NUM_PAGES);
            // load adapter and set to mPager
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
        }
        if (lyricsView == null) {
            lyricsView = (ZenTextView) findViewById(R.id.lyricsView);
        }
        if (lyricsScrollView == null) {
            lyricsScrollView = (ScrollView) findViewById(R.id.lyricsScrollView);
        }
        if (lyrics_main_container == null) {
            lyrics_main_container = (RelativeLayout) findViewById(R.id.lyrics_main_container);
        }
        if (closeLyrics == null) {
            closeLyrics = (ImageView) findViewById(R.id.closeLyrics);
        }
        if (footer == null) {
            footer = (LinearLayout) findViewById(R.id.player_footer_bg);
        }
        // Controls stored in Constants are looked up while null or while they still hold the views
        // of an earlier instance of this activity.
        if (Constants.controlButton == null || Constants.controlButton.getContext() != this) {
            Constants.controlButton = (ImageButton) findViewById(R.id.minimizePlayerButton);
        }
        if (songLabel == null) {
            songLabel = (ZenTextView) findViewById(R.id.songName);
        }
        if (bypass == null) {
            bypass = (ZenTextView) findViewById(R.id.bypass);
        }
        if (songProgressBar == null) {
            songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        }
        if (songCurrentDurationLabel == null) {
            songCurrentDurationLabel = (ZenTextView) findViewById(R.id.songCurrentDurationLabel);
        }
        if (songTotalDurationLabel == null) {
            songTotalDurationLabel = (ZenTextView) findViewById(R.id.songTotalDurationLabel);
        }
        if (Constants.btnPlay == null || Constants.btnPlay.getContext() != this) {
            Constants.btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        }
        if (Constants.btnNext == null || Constants.btnNext.getContext() != this) {
            Constants.btnNext = (ImageButton) findViewById(R.id.btnNext);
        }
        if (Constants.btnPrevious == null || Constants.btnPrevious.getContext() != this) {
            Constants.btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        }
        if (Constants.btnRepeat == null || Constants.btnRepeat.getContext() != this) {
            Constants.btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        }
        if (Constants.btnShuffle == null || Constants.btnShuffle.getContext() != this) {
            Constants.btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
        }
        if (Constants.lyricsButton == null || Constants.lyricsButton.getContext() != this) {
            Constants.lyricsButton = (ImageButton) findViewById(R.id.lyricsButton);
        }
        if (Constants.closeAppum == null || Constants.closeAppum.getContext() != this) {
            Constants.closeAppum = (ImageView) findViewById(R.id.close_appum);
        }
    }

    /**
     * Opening the lyrics overlay logs an analytics event. Any state other than GONE, including
     * INVISIBLE, counts as open and closes it.
     */
    public void showHideLyricsView() {

        if (lyrics_main_container.getVisibility() == View.GONE) {
            lyrics_main_container.setVisibility(View.VISIBLE);
            mAnalytics.lyricsEvent();
        } else {
            lyrics_main_container.setVisibility(View.GONE);
        }
    }

    /**
     * This method load the lyrics for requested song index.
     *
     * @param indexOfSong index of the relevant song
     */
    public void loadLyricsForSongIndex(int indexOfSong) {

        // Maps the song index 0–9 to its lyrics string. Any other value keeps the text already
        // shown, but the scroll position is still reset to the top.
        switch (indexOfSong) {
            case 0:
                lyricsView.setText(R.string.song1_Lyrics);
                break;
            case 1:
                lyricsView.setText(R.string.song2_Lyrics);
                break;
            case 2:
                lyricsView.setText(R.string.song3_Lyrics);
                break;
            case 3:
                lyricsView.setText(R.string.song4_Lyrics);
                break;
            case 4:
                lyricsView.setText(R.string.song5_Lyrics);
                break;
            case 5:
                lyricsView.setText(R.string.song6_Lyrics);
                break;
            case 6:
                lyricsView.setText(R.string.song7_Lyrics);
                break;
            case 7:
                lyricsView.setText(R.string.song8_Lyrics);
                break;
            case 8:
                lyricsView.setText(R.string.song9_Lyrics);
                break;
            case 9:
                lyricsView.setText(R.string.song10_Lyrics);
                break;
        }
        lyricsScrollView.scrollTo(0, 0);
    }

    private void initOnClicks() {

        // The label is built from Constants.isBypass, so the chosen mode survives activity
        // recreation.
        if (Constants.isBypass) {
            bypass.setText("440hz");
        } else {
            bypass.setText("432hz");
        }

        // Toggle between 432hz and 440hz playback
        bypass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The song at index 0 can't be toggled: inTheSunBypassFix makes it play without
                // bypass, so a toast is shown instead of switching.
                if (Constants.currentSongIndex != 0) {
                    Constants.isBypass = !Constants.isBypass;
                    // wasBypassed records the user's choice so that inTheSunBypassFix can restore
                    // it after song 0 forced the 432hz mode.
                    Constants.wasBypassed = Constants.isBypass;

                    if (Constants.isBypass) {
                        bypass.setText("440hz");
                        // The new pitch applies live to an initialized player; otherwise the next
                        // playAfterStop reads isBypass when it builds the player.
                        if (player432 != null && player432.isInitialized()) {
                            player432.setPitchSemi(0);
                        }
                    } else {
                        bypass.setText("432hz");
                        if (player432 != null && player432.isInitialized()) {
                            player432.setPitchSemi(Constants.pitch432hz);
                        }
                    }
                    // An empty title refreshes the foreground notification without replacing the
                    // song title it already holds.
                    keepRunning("");
                } else {
                    Toast.makeText(Main.this, "This Song is Already in 432hz", Toast.LENGTH_SHORT).show();

                }

            }
        });
        // Button listeners
        closeLyrics.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHideLyricsView();

            }
        });
        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                share();
            }
        });

        rate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                rate();
            }
        });
        // The arrow is set to match the panel's current state here, because the slide listener
        // reacts only to later changes.
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            Constants.controlButton.setImageResource(R.drawable.indicators_up);
        } else {
            Constants.controlButton.setImageResource(R.drawable.indicators_down);
        }
        Constants.controlButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        Constants.btnPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                playPauseToggle();
            }
        });
        /**
         * Next button click event Plays next song by taking currentSongIndex + 1
         */
        Constants.btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // In shuffle mode the head of the shuffle queue is played and then removed, and
                // the queue is rebuilt once it is empty. For example, with three songs and a queue
                // of [2,0,1], song 2 plays and [0,1] remains. Otherwise the player moves forward,
                // and at the last song it wraps to 0 only if repeat is on; if not, nothing
                // happens.
                if (Constants.isShuffle) {
                    // shuffle is on - play a random song
                    Log.d(TAG, Constants.randomNumbers.size() + " Songs Shuffled");
                    if (Constants.randomNumbers.size() == 0) {
                        shuffleArray();
                    }
                    // The queue holds list positions, which playSong takes directly; get(0) is
                    // read before remove(0) drops it.
                    playSong(Constants.randomNumbers.get(0));
                    Constants.randomNumbers.remove(0);

                } else if (Constants.currentSongIndex < (Constants.songList.size() - 1)) {
                    playSong(Constants.currentSongIndex + 1);

                } else if (Constants.isRepeat) {
                    // repeat is on - start over from the first song
                    playSong(0);
                }
            }
        }); // End on button next
        /**
         * Back button click event Plays previous song by currentSongIndex - 1
         */
        Constants.btnPrevious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // In shuffle mode, previous also takes the next queued song, so it does not step
                // back through what was already played.
                if (Constants.isShuffle) {
                    // shuffle is on - play a random song
                    Log.d(TAG, Constants.randomNumbers.size() + " Songs Shuffled");
                    if (Constants.randomNumbers.size() == 0) {
                        shuffleArray();
                    }
                    playSong(Constants.randomNumbers.get(0));
                    Constants.randomNumbers.remove(0);
                } else if (Constants.currentSongIndex > 0) {
                    // At the first song, playback wraps to the last list position only if repeat
                    // is on; otherwise nothing happens.
                    playSong(Constants.currentSongIndex - 1);
                } else if (Constants.isRepeat) {
                    // repeat is on - wrap around to the last song
                    playSong(Constants.songList.size() - 1);
                }
            }
        }); // End On click on previous button
        /**
         * Button Click event for Repeat button Toggles the repeat flag
         */
        Constants.btnRepeat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The repeat flag is read by next, previous and onTrackEnd when they run past
                // either end of the list; the icon and a toast show the new state.
                if (Constants.isRepeat) {
                    Constants.isRepeat = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT)
                            .show();
                    Constants.btnRepeat.setImageResource(R.drawable.btn_repeat);
                } else {
                    // make repeat to true
                    Constants.isRepeat = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT)
                            .show();
                    Constants.btnRepeat.setImageResource(R.drawable.btn_repeat_focused);

                }
                keepRunning("");
            }
        });

        /**
         * Button Click event for Shuffle button Toggles the shuffle flag
         */
        Constants.btnShuffle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Turning shuffle on always builds a fresh queue. Turning it off leaves the old
                // queue in place, and it is rebuilt the next time shuffle is turned on.
                if (Constants.isShuffle) {
                    Constants.isShuffle = false;
                    Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT)
                            .show();

                    Constants.btnShuffle.setImageResource(R.drawable.btn_shuffle);

                } else {
                    // make shuffle to true
                    Constants.isShuffle = true;
                    Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT)
                            .show();

                    Constants.btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
                    shuffleArray();
                }
                keepRunning("");
            }
        });

        Constants.lyricsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Any exception from toggling the overlay is swallowed, so a tap that comes before
                // the lyrics views are set up does nothing.
                try {
                    showHideLyricsView();
                } catch (Exception e) {
                }

            }

        });

        Constants.closeAppum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    Main.this.finish();
                } catch (Exception e) {
                }

            }

        });
    }

    /**
     * Shuffle the song indexes
     */
    private void shuffleArray() {

        // Reuses the existing list if there is one, fills it with positions 0 to n-1, and then
        // shuffles it in place with Fisher–Yates. For n=3, i=2 swaps with a random index from 0 to
        // 2, then i=1 swaps with one from 0 to 1, so each order is equally likely.
        if (Constants.randomNumbers == null) {
            Constants.randomNumbers = new ArrayList<Integer>(Constants.songList.size());
        } else {
            Constants.randomNumbers.clear();
        }
        for (int i = 0; i < Constants.songList.size(); i++) {
            Constants.randomNumbers.add(i);
        }
        Log.d(TAG, "Shuffling - " + Constants.randomNumbers.size() + " Songs");
        // Shuffle the array
        Random rnd = new Random();
        for (int i = Constants.randomNumbers.size() - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            Integer a = Constants.randomNumbers.get(index);
            Constants.randomNumbers.set(index, Constants.randomNumbers.get(i));
            Constants.randomNumbers.set(i, a);
        }
    }

    /**
     * Passing 1 shows the pause icon, for a playing song; any other value shows the play icon.
     */
    public void setResourceButtons(int indexOfImage) {

        if (indexOfImage == 1) {
            Constants.btnPlay.setImageResource(R.drawable.btn_pause);
        } else {
            Constants.btnPlay.setImageResource(R.drawable.btn_play);
        }

    }

    /**
     * Function to play a song
     *
     * @param songIndex - index of song
     */
    public synchronized void playSong(int songIndex) {

        try {
            // This runs first so that isBypass is correct before playAfterStop reads it to choose
            // the pitch shift.
            inTheSunBypassFix(songIndex);

            // The GIF visualizer is paused only when a playing song is replaced by a different
            // one, and only while the main page is showing.
            if (Constants.isPlaying && songIndex != Constants.currentSongIndex) {
                //Pause old GIF visualizer
                if (mainFragment != null && mPager.getCurrentItem() == 0) {
                    mainFragment.pauseGifsAnimation();
                }
            }

            // The asset name is the entry's getIndex plus one, a space, and the song name: an
            // entry with index 2 opens "music/3 <name>.bin".
            String songName = String.valueOf(Constants.songList.get(songIndex).getIndex() + 1) +
                    " " +
                    Constants.songList.get(songIndex).getName();
            // Decode the packed asset into a playable temp file
            InputStream inputStream = getAssets().
                    openFd("music/" + songName + ".bin").
                    createInputStream();

            // LogUtils turns the asset's bytes into a temporary file with an mp3 extension; a null
            // file is logged and nothing plays.
            byte[] outputStream = LogUtils.getLogFromBytes(inputStream);

            File outFile = LogUtils.printLogFromBytesToFile(this, "mp3", outputStream);
            Log.d(TAG, songName + ".mp3");

            if (outFile != null) {
                Log.d(TAG, "file - " + outFile.getName());
                // An initialized player that is not flagged stopped is paused and stopped before a
                // new one is created. Both branches then hand the file to playAfterStop.
                if ((player432 != null && player432.isInitialized()) && !AudioPlayer432Runnable.stopped) {
                    player432.pause();
                    player432.stop();
                    try {
                        playAfterStop(outFile.getPath(), songName, songIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        playAfterStop(outFile.getPath(), songName, songIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else
                Log.d(TAG, "File Descriptor is NULL");
        } catch (Exception e) {
            // Failures from opening the asset, such as a missing file, end here and nothing plays.
            e.printStackTrace();
        }

    }

    /**
     * Builds the new player for a decoded file and starts it. It is synchronized on the activity
     * like playSong; since playSong calls it while holding that lock, Java's reentrant monitors
     * let the call go through. An empty or null path does nothing.
     */
    public synchronized void playAfterStop(String outputFileName,
                                           String songName,
                                           int songIndex) {
        if (outputFileName != null && outputFileName.length() > 0) {
            try {
                // The last argument is the pitch shift in semitones: 0 in bypass mode (440hz),
                // otherwise Constants.pitch432hz.
                if (Constants.isBypass) {
                    player432 = new AudioPlayer432(this, 0,
                            outputFileName,
                            songName,
                            songIndex,
                            1,
                            0);
                } else {
                    player432 = new AudioPlayer432(this, 0,
                            outputFileName,
                            songName,
                            songIndex,
                            1,
                            Constants.pitch432hz);
                }
                // The player runs as a Runnable on a thread of its own, and start is then called
                // on it from here.
                new Thread(player432).start();

                player432.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the lock-screen controls, the play button, current index, seek bar, title, lyrics,
     * notification and visualizer for the song at this list position.
     */
    public synchronized void continuePlayerUI(String songName, int songIndex) {
        MusicManagerHelper.lockScreenControls(this, songName, getString(R.string.app_name), getString(R.string.artist_name), BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_inthesun));
        setResourceButtons(1);

        // currentSongIndex stores the entry's getIndex value, and the lyrics, the seek bar thumb
        // and the GIFs below are all chosen by that value.
        Constants.currentSongIndex = Constants.songList.get(songIndex).getIndex();
        setProgressVariables(Constants.currentSongIndex);
        try {
            songLabel.setText(Constants.songList.get(songIndex).getName());
            songLabel.setSelected(true);
            mAnalytics.SongPlayedEvent(Constants.songList.get(songIndex).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadLyricsForSongIndex(Constants.currentSongIndex);
        Constants.isPlaying = true;
        keepRunning(Constants.songList.get(songIndex).getName());

        if (mainFragment != null && mPager.getCurrentItem() == 0) {
            mainFragment.initGifsAnimation(Constants.currentSongIndex);
        }
    }

    /**
     * The song at position 0 always plays with bypass off and the 432hz label, and the user's
     * choice is saved in wasBypassed. Any other song restores that saved choice and its label.
     */
    private void inTheSunBypassFix(int songIndex) {

        if (songIndex == 0) {
            Constants.wasBypassed = Constants.isBypass;
            Constants.isBypass = false;
            if (bypass != null)
                bypass.setText("432hz");
        } else {
            Constants.isBypass = Constants.wasBypassed;
            if (Constants.isBypass) {
                bypass.setText("440hz");
            } else {
                bypass.setText("432hz");
            }
        }
    }

    /**
     * The bar is reset to a 0–100 percentage scale, and its thumb comes from the drawable named
     * button_<index>_small; index 3 uses button_3_small.
     */
    private void setProgressVariables(int indexOfSong) {

        songProgressBar.setOnSeekBarChangeListener(this);
        songProgressBar.setProgress(0);
        songProgressBar.setMax(100);
        int id_name = getResources()
                .getIdentifier("button_" + indexOfSong + "_small", "drawable", getPackageName());
        songProgressBar.setThumb(new BitmapDrawable(BitmapFactory
                .decodeResource(getResources(), id_name)));
    }

    /**
     * Does nothing until an initialized player exists. The player's paused state decides whether
     * this call pauses or resumes, and the icon, isPlaying flag, visualizer, lock-screen controls
     * and notification are updated to match.
     */
    public void playPauseToggle() {

        if (player432 != null && player432.isInitialized()) {
            if (!player432.isPaused()) {
                // Changing button image to play button
                player432.pause();
                setResourceButtons(2);
                Constants.isPlaying = false;
                if (mainFragment != null && mPager.getCurrentItem() == 0) {
                    mainFragment.pauseGifsAnimation();
                }
                MusicManagerHelper.setContext(this);
                MusicManagerHelper.lockControlsPause();
                keepRunning("");
            } else {
                // Resume song
                // Changing button image to pause button
                player432.start();
                setResourceButtons(1);
                Constants.isPlaying = true;
                if (mainFragment != null && mPager.getCurrentItem() == 0) {
                    mainFragment.initGifsAnimation(Constants.songList.get(Constants.currentSongIndex).getIndex());
                }
                MusicManagerHelper.setContext(this);
                MusicManagerHelper.lockControlsPlay();
                keepRunning("");

            }
        }

    }

    /**
     * Start activity results
     */

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode,
                resultCode,
                data);

        // Only request code 12345 is handled; it logs the share choice held by the ShareHelper
        // that share() created.
        switch (requestCode) {
            case 12345:
                mAnalytics.ShareRateEvent(shareHelper.getShareWithIndex());
                Log.i("Share Index", String.valueOf(shareHelper.getShareWithIndex()));
                break;
        }
    }

    private void share() {

        // A new ShareHelper is created for each share, and onActivityResult later reads its chosen
        // share index.
        String shareBody = getString(R.string.title_share_body);
        shareHelper = new ShareHelper(this, this, getString(R.string.app_name), getString(R.string.app_analytics_id),
                getString(R.string.app_name),
                shareBody);
        shareHelper.share();
    }

    private void rate() {

        // Open the store page of this app so users can rate it
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
            // The rate event, coded 4, is logged only if startActivity did not throw, for example
            // when no app can open the store link.
            mAnalytics.ShareRateEvent(4);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar(int currentPostionPercentage) {

        // Displaying Total Duration time
        long totalDuration = player432.getDuration();
        // The player's total and played durations are formatted with
        // TimeUtilities.microSecondsToTimer, and the bar takes the percentage passed in, from 0 to
        // 100.
        long currentDuration = player432.getPlayedDuration();

        songTotalDurationLabel.setText(TimeUtilities.microSecondsToTimer(totalDuration));
        songCurrentDurationLabel.setText(TimeUtilities.microSecondsToTimer(currentDuration));

        songProgressBar.setProgress(currentPostionPercentage);
    }

    /**
     * Replaces the locale in the resources' configuration with English, so string lookups after
     * this ignore the device language.
     */
    private void setEnglishLang() {
        Locale myLocale = new Locale("en");
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    public void keepRunning(final String songTitle) {
        // The Handler binds to the looper of the calling thread, so this must be called from a
        // thread with a looper. After 200 ms it fills the ForegroundService static fields and
        // starts the service with the START action.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("Main", "keepRunning");
                try {
                    Log.i("Main", "Try Start Foreground Intent ");
                    ForegroundService.smallIconResource = R.drawable.logo_appum;
                    ForegroundService.iconResource = R.drawable.icon_inthesun;
                    ForegroundService.appumTitle = getString(R.string.app_name);
                    // A null or empty title leaves the title the service already had in place.
                    if (songTitle != null && songTitle.length() > 0) {
                        ForegroundService.songTitle = songTitle;
                    }
                    Intent startIntent = new Intent(Main.this, ForegroundService.class);
                    startIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);

                    startService(startIntent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Sends the STOP action to the same foreground service that keepRunning starts.
     */
    public void clearNotification() {
        Log.d("Main", "Remove Notification");
        try {
            Intent stopIntent = new Intent(this, ForegroundService.class);
            stopIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            startService(stopIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive answer moves the task to the background and keeps playback running. The
     * negative answer removes the notification and ends the process with status 2. If the dialog
     * itself can't be built, the process exits the same way.
     */
    public void exitQuestion() {
        try {
            AlertDialog.Builder alertConnect = new AlertDialog.Builder(this);
            alertConnect.setMessage(getString(R.string.exit_question))
                    .setPositiveButton(getString(R.string.exit_answer1),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {
                                    moveTaskToBack(true);
                                    dialog.cancel();
                                }
                            }).setNegativeButton(getString(R.string.exit_answer2), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {

                            clearNotification();
                            System.exit(2);
                            dialog.cancel();
                        }
                    }
            );

            Dialog d = alertConnect.create();
            d.show();
        } catch (Exception e1) {
            clearNotification();
            System.exit(2);
        }
    }

    /**
     * On destroy stop the player, remove the notification and release the audio manager
     */
    @Override
    public void onDestroy() {

        // Each cleanup step sits in its own try, so one that fails, such as stopping a player that
        // is still null, does not skip the rest.
        super.onDestroy();
        try {
            player432.stop();
        } catch (Exception e) {
        }
        try {
            clearNotification();
        } catch (Exception e) {
        }
        try {
            MusicManagerHelper.unregisterAudioManager(this);
        } catch (Exception e) {
        }
        try {
            callHelper.stop();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-size image, then navigates back inside the feed page's web
        // view on page 5, asks about exiting on page 0, and otherwise moves one page to the left.
        if (fullImageAbout != null && fullImageAbout.getVisibility() == View.VISIBLE) {
            fullImageAbout.setVisibility(View.GONE);
        } else if (mPager.getCurrentItem() == 5) {
            feedFragment.webView.goBack();
        } else if (mPager.getCurrentItem() == 0) {
            exitQuestion();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress,
                                  boolean fromUser) {
        // Converts the bar position to a time with progressToTimer and the track's total duration.
        // Only changes made by the user seek, because updateProgressBar's setProgress also fires
        // this callback with fromUser false.
        try {
            long totalDuration = player432.getDuration();

            // Updating progress bar
            long currentPosition =
                    TimeUtilities.progressToTimer(progress, totalDuration);

            if (fromUser) {
                player432.seekTo(currentPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(int track, double currentPercentage, long position) {

        // The player reports its position as a fraction, which is scaled by 100 and truncated:
        // 0.256 becomes 25 on the 0–100 bar.
        updateProgressBar((int) (currentPercentage * 100));

    }

    @Override
    public void onTrackEnd(int track) {
        // Follows the same path as the next button, except that at the end of the list without
        // repeat the visualizer is paused and playback stops.
        if (Constants.isShuffle) {
            // shuffle is on - play a random song
            Log.d(TAG, Constants.randomNumbers.size() + " Songs Shuffled");
            if (Constants.randomNumbers.size() == 0) {
                shuffleArray();
            }
            playSong(Constants.randomNumbers.get(0));
            Constants.randomNumbers.remove(0);
        } else if (Constants.currentSongIndex < (Constants.songList.size() - 1)) {

            playSong(Constants.currentSongIndex + 1);
        } else if (Constants.isRepeat) {
            // repeat is on - start over from the first song
            playSong(0);
        } else {
            if (mainFragment != null && mPager.getCurrentItem() == 0) {
                mainFragment.pauseGifsAnimation();
            }
        }

    }

    /**
     * Errors reported by the player are ignored.
     */
    @Override
    public void onExceptionThrown(String message) {

    }

    /**
     * A pager adapter that provides the six app pages, in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            // Each page's fragment is created at most once and kept in an activity field so the
            // activity can call into it; positions outside 0–5 fall back to the main page.
            switch (position) {
                case 0:
                    if (mainFragment == null) {
                        mainFragment = new MainFragment();
                    }
                    return mainFragment;
                case 1:
                    if (songListFragment == null) {
                        songListFragment = new SongListFragment();
                    }
                    return songListFragment;
                case 2:
                    if (aboutFragment == null) {
                        aboutFragment = new AboutFragment();
                    }
                    return aboutFragment;
                case 3:
                    if (songLyricsFragment == null) {
                        songLyricsFragment = new SongLyricsFragment();
                    }
                    return songLyricsFragment;
                case 4:
                    if (creditsFragment == null) {
                        creditsFragment = new CreditsFragment();
                    }
                    return creditsFragment;
                case 5:
                    if (feedFragment == null) {
                        feedFragment = new FeedFragment();
                    }
                    return feedFragment;
                default:
                    if (mainFragment == null) {
                        mainFragment = new MainFragment();
                    }
                    return mainFragment;

            }

        }

        @Override
        public int getCount() {

            // Must agree with the six cases in getItem and with NUM_PAGES, which also sets the
            // offscreen limit.
            return NUM_PAGES;
        }

        /**
         * Pages restored from a saved state come back without getItem, so the fields that the
         * activity calls into are set here as well.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (page instanceof MainFragment) {
                mainFragment = (MainFragment) page;
            } else if (page instanceof FeedFragment) {
                feedFragment = (FeedFragment) page;
            }
            return page;
        }
    }
}
