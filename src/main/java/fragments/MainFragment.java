/*
 * Drives the player screen. It builds the shared song list from the icon views in its own layout,
 * and it sets the GIF in the background image to a scene animation while a track plays or to an
 * idle animation while none does. State is shared through static fields of Constants (songList,
 * isPlaying, currentSongIndex), and the list is rebuilt when it is empty or holds another layout's
 * icons. The background is refreshed after each resume's first layout pass and each time the
 * fragment becomes visible to the user.
 */
package fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvinix.inthesun.Main;
import com.pelvinix.inthesun.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import objects.Constants;
import objects.MusicTrack;

/**
 * The player screen that currently holds the current animation and all of the players.
 */
@SuppressLint("UseSparseArrays")
public class MainFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * Target of the Glide GIF loads; it is set on each layout pass, so it is null before the first
     * one.
     */
    public ImageView back_player;
    /**
     * Looked up lazily by initGifsAnimation the first time a scene animation loads.
     */
    public RelativeLayout mainAlbum;

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.player, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        super.onResume();
    }

    @Override
    public void onGlobalLayout() {

        back_player = (ImageView) mRootView.findViewById(R.id.back_player);

        // The song list lives in static Constants, so it is built by the first fragment that finds
        // it null or empty, and again by a new layout, since the list holds the icon views.
        if (Constants.songList == null || Constants.songList.size() == 0 || isOfOtherLayout())
            initSongs();

        // The scene number comes from the current track's getIndex, looked up through the shared
        // currentSongIndex.
        if (!Constants.isPlaying) {
            Log.d("MainFragment", "Clear all animations..");
            pauseGifsAnimation();
        } else
            initGifsAnimation(Constants.songList.get(Constants.currentSongIndex).getIndex());

        // only needed once, after the first layout
        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the fragment becomes the visible page and repeats the play or pause choice
        // made in onGlobalLayout, so the background matches the current playback state.
        if (isVisibleToUser) {
            // Refresh tab data:
            if (!Constants.isPlaying) {
                Log.d("MainFragment", "Clear all animations..");
                pauseGifsAnimation();
            } else
                initGifsAnimation(Constants.songList.get(Constants.currentSongIndex).getIndex());
        }

    }


    /**
     * Loads the GIF animation of the given scene into the player background.
     */
    public void initGifsAnimation(int whichScene) {
        try {
            Log.d("initGifsAnimation", ""+whichScene);

            // Resolves the raw resource named "animation_" plus the scene number, so scene 4 maps
            // to animation_4; getIdentifier returns 0 when no such resource exists.
            int animation = getResources().getIdentifier("animation_"+whichScene, "raw", getActivity().getPackageName());
            Glide.with(getActivity())
                    .load(animation)
                    .asGif()
                    .into(back_player);

            if (mainAlbum == null)
                mainAlbum = (RelativeLayout) mRootView.findViewById(R.id.main_album);
        } catch (Exception e) {
            // Failures are only printed, so the caller carries on.
            e.printStackTrace();
        }
    }

    /**
     * Shows the idle animation in the player background while nothing is playing.
     */
    public void pauseGifsAnimation() {
        try {

            Glide.with(getActivity())
                    .load(R.raw.back_animation_complete)
                    .asGif()
                    .into(back_player);

        } catch (Exception e) {
            Log.d("ERROR IN DOOR", e.toString());
        }

    }


    public void initSongs() {
        // The checks are repeated because the method is public. Their order matters:
        // isOfOtherLayout reads element 0, and it is reached only once the list is known to be
        // non-null and non-empty.
        if (Constants.songList == null || Constants.songList.isEmpty() || isOfOtherLayout()) {


            Constants.songList = new ArrayList<MusicTrack>();
            // Each track gets, as its third argument, the list size before it is added, so Icon_0
            // through Icon_9 receive 0 through 9 in order.
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_0), getString(R.string.song1), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_1), getString(R.string.song2), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_2), getString(R.string.song3), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_3), getString(R.string.song4), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_4), getString(R.string.song5), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_5), getString(R.string.song6), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_6), getString(R.string.song7), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_7), getString(R.string.song8), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_8), getString(R.string.song9), Constants.songList.size()));
            Constants.songList.add(new MusicTrack((ImageView) mRootView.findViewById(R.id.Icon_9), getString(R.string.song10), Constants.songList.size()));
            // Shrinks the backing array to the ten entries.
            Constants.songList.trimToSize();
            Log.d("Main Fragment", "Initiated Songs");
        }

        // When playback is stopped at the first track, song 0 is started through the host
        // activity, which must be Main for the cast to succeed.
        if (Constants.currentSongIndex == 0 && !Constants.isPlaying)
            ((Main) getActivity()).playSong(Constants.currentSongIndex);
    }

    /**
     * True when the song list holds the icons of a layout other than this fragment's.
     */
    private boolean isOfOtherLayout() {
        // Compares view references, not contents. A fresh inflation creates new ImageView objects,
        // so after the view is recreated the stored icon differs from this layout's Icon_0.
        // Reading element 0 throws if the list is null or empty, so callers test that first.
        return Constants.songList.get(0).getIcon() != mRootView.findViewById(R.id.Icon_0);
    }

}
